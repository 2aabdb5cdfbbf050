/*
 * Sets up a web view, loads pages and, when the user flag is on, appends an access token to URLs.
 * initView attaches a JavaScript bridge named "uapp" and a WebViewClient that keeps link clicks
 * inside the view. load and same-host links pass through loadUrl, which adds the token only when
 * the flag is set. While registered with EventBus between onStart and onStop, a sticky LoginEvent
 * triggers a reload and is then removed. Lifecycle and back-key calls go to the KWebView held by a
 * lazily created KWebHelper.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.webkit.WebView;

import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.core.KWebHelper;
import com.teltezo.baselibs.ui.view.KWebViewLayout;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.newmediabaselibs.R;
import com.teltezo.newmediabaselibs.module.model.event.LoginEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.utils.UApp;

import de.greenrobot.event.EventBus;

public class WebModuleHelper {

    private WebModuleHelper(){}

    /*
        ◆◆◆◆◆ 创建实例 ◆◆◆◆◆
     */
    static public WebModuleHelper with(){
        return new WebModuleHelper();
    }

    /*
        ◆◆◆◆◆ initView ◆◆◆◆◆
     */
    public void initView(Activity activity){
        initView(activity, R.layout.teltezo_mm_layout_web);
    }

    public void initView(Activity activity, @LayoutRes int layout){
        getWebDelegate().setContentView(activity, layout);
        // Sets the layout first, then runs the View setup on the window's decor view, so the
        // bridge and client are attached to the web view in that layout.
        initView(activity.getWindow().getDecorView());
    }

    public void initView(View view){
        getWebDelegate().setContentView(view);
        // Scripts in the page reach the UApp object under the name uapp.
        getWebDelegate().getKWebView().getWebView().addJavascriptInterface(new UApp(), "uapp");
        // The client gets the KWebView's own progress helper through its super constructor.
        getWebDelegate().getKWebView().setWebViewClient(new UserWebViewClient(getWebDelegate().getKWebView().getProgressUtils()));
    }

    private class UserWebViewClient extends KWebViewLayout.KWebViewClient {

        // constructor

        public UserWebViewClient(KProgressHelper mProgress) {
            super(mProgress);
        }

        // other method

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(isSameHost(view.getUrl(), url) ? loadUrl(url) : url);
            return true;
        }

        private boolean isSameHost(String current, String target) {
            // A null current or target URL counts as a different host.
            if (current == null || target == null) {
                return false;
            }
            String currentHost = Uri.parse(current).getHost();
            String targetHost = Uri.parse(target).getHost();
            // A URL without a host, such as a relative path, makes the current host null or fails
            // the comparison, so it returns false.
            return currentHost != null && currentHost.equalsIgnoreCase(targetHost);
        }
    }

    /*
        ◆◆◆◆◆ 数据加载 ◆◆◆◆◆
     */
    public void load(String url){
        getWebDelegate().load(url, new KWebHelper.WebDelegate(){
            @Override
            public String processUrl(String url) {
                // KWebHelper calls processUrl to rewrite the URL, so the user flag is applied when
                // the load happens.
                return loadUrl(url);
            }
        });
    }

    public String loadUrl(String url){
        // Reads user at call time, so setUser must come before load to take effect.
        return user ? NetworkClient.get().addAccessToken(url) : url;
    }

    /*
        ◆◆◆◆◆ onActivityResult ◆◆◆◆◆
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        getWebDelegate().onActivityResult(requestCode, resultCode, data);
    }

    /*
        ◆◆◆◆◆ onEventBus ◆◆◆◆◆
     */
    public void onStart(){
        //使用粘性事件，以便接收登录成功通知
        if(!EventBus.getDefault().isRegistered(this)){
            // registerSticky also delivers the last posted LoginEvent at once, so a login that
            // happened while stopped still reaches this instance; the isRegistered check avoids a
            // second registration, which EventBus rejects.
            EventBus.getDefault().registerSticky(this);
        }

    }

    public void onStop(){
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event){
        // Removing the event stops the next onStart's sticky registration from reloading again for
        // the same login.
        load("");

        //移除粘性事件，避免重复处理
        EventBus.getDefault().removeStickyEvent(event);
    }

    /*
        ◆◆◆◆◆ onPause 、 onResume 、 onDestroy ◆◆◆◆◆
     */
    public void onPause() {
        getWebDelegate().getKWebView().pause();
    }

    public void onResume() {
        getWebDelegate().getKWebView().resume();
    }

    public void onDestroy() {
        getWebDelegate().getKWebView().destroy();
    }

    public void onBackPressed(final Activity activity) {
        onBackPressed(new KCallback.EmptyKCallback<Void>(){
            @Override
            public void onSuccess(Void o) {
                activity.finish();
            }
        });
    }

    public void onBackPressed(final KCallback<Void> callback){
        //退出
        if(getWebDelegate().getKWebView().backPressed()){
            // The callback runs only when backPressed returns true.
            callback.onSuccess(null);
        }
    }

    /*
        ◆◆◆◆◆ 全局 ◆◆◆◆◆
     */
    private boolean user;
    private KWebHelper mWebDelegate;

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    // get

    public KWebHelper getWebDelegate() {
        if(mWebDelegate == null){
            mWebDelegate = KWebHelper.with();
        }
        return mWebDelegate;
    }
}
