/*
 * Activity-side wrapper around a lazily created WebModuleHelper that drives a single web page.
 * onCreate builds the view; the activity overloads also set up the toolbar and look up the comment
 * box. loadData reads title, url and user from the extras, sets the user flag on the helper before
 * loading the url, and keeps url and id for the getters. Activity results, EventBus start/stop,
 * lifecycle and back-key calls are forwarded to the helper or its web view. commentVisible shows
 * the comment bar and gives the web view a bottom margin to make room for it.
 */
package com.teltezo.newmediabaselibs.module.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.teltezo.baselibs.ui.KBaseActivity;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.newmediabaselibs.R;

public class WebModuleDelegate {

    private WebModuleDelegate(){}

    /*
        ◆◆◆◆◆ 创建实例 ◆◆◆◆◆
     */
    static public WebModuleDelegate with(){
        return new WebModuleDelegate();
    }

    /*
        ◆◆◆◆◆ onCreate ◆◆◆◆◆
     */
    public void onCreate(Bundle savedInstanceState, KBaseActivity activity){
        onCreate(savedInstanceState, activity, R.layout.teltezo_mm_layout_web);
    }

    /**
     * Only this overload looks up the comment box; after the View overload mComment stays null, so
     * getComment and commentVisible need this one.
     */
    public void onCreate(Bundle savedInstanceState, KBaseActivity activity, @LayoutRes int layout){
        getHelper().initView(activity, layout);

        activity.initToolBar();
        mComment = (EditText) activity.findViewById(R.id.teltezo_mm_comment_box);
    }

    public void onCreate(Bundle savedInstanceState, View contentView){
        getHelper().initView(contentView);
    }

    /*
        ◆◆◆◆◆ 数据加载 ◆◆◆◆◆
     */

    /**
     * 加载url等
     */
    public void loadData(KBaseActivity activity){
        Intent intent = activity.getIntent();
        String title = intent.getStringExtra("title");
        // A missing or empty title hides the toolbar title instead of showing a blank one.
        if(TextUtils.isEmpty(title)){
            KUIUtils.viewGone(activity.getToolbarTitle());
        } else {
            activity.setMTitle(title);
        }
        loadData(intent.getExtras());
        // -1 stands for a missing id; it is read after the load call has been made.
        id = intent.getIntExtra("id", -1);
    }

    public void loadData(Bundle bundle){
        url = bundle.getString("url");
        boolean user = bundle.getBoolean("user", false);
        // The flag is set before load because the helper decides from it, at load time, whether to
        // append the access token.
        getHelper().setUser(user);
        getHelper().load(url);
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    /*
        ◆◆◆◆◆ 传递数据 ◆◆◆◆◆
     */
    static public Bundle getBundle(String url, String title, boolean user, int id){
        // Builds on the three-argument form and adds only the id.
        Bundle bundle = getBundle(url, title, user);
        bundle.putInt("id", id);
        return bundle;
    }

    static public Bundle getBundle(String url, String title, boolean user){
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("user", user);
        return bundle;
    }

    /*
        ◆◆◆◆◆ onActivityResult ◆◆◆◆◆
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        getHelper().onActivityResult(requestCode, resultCode, data);
    }

    /*
        ◆◆◆◆◆ onEventBus ◆◆◆◆◆
     */
    public void onStart(){
        getHelper().onStart();
    }

    public void onStop(){
        getHelper().onStop();
    }

    /*
        ◆◆◆◆◆ onPause 、 onResume 、 onDestroy ◆◆◆◆◆
     */
    public void onPause() {
        getHelper().getWebDelegate().getKWebView().pause();
    }

    public void onResume() {
        getHelper().getWebDelegate().getKWebView().resume();
    }

    public void onDestroy() {
        getHelper().getWebDelegate().getKWebView().destroy();
    }

    public void onBackPressed(final Activity activity) {
        // Finishes the activity only when the web view's backPressed returns true.
        onBackPressed(new KCallback.EmptyKCallback<Void>(){
            @Override
            public void onSuccess(Void o) {
                activity.finish();
            }
        });
    }

    public void onBackPressed(final KCallback<Void> callback){
        //退出
        if(getHelper().getWebDelegate().getKWebView().backPressed()){
            // The callback runs only when backPressed returns true; otherwise nothing else happens
            // here.
            callback.onSuccess(null);
        }
    }

    /*
        ◆◆◆◆◆ 全局 ◆◆◆◆◆
     */
    private int id;
    private String url;
    private WebModuleHelper mHelper;
    private EditText mComment;

    public boolean isUser() {
        return getHelper().isUser();
    }

    public void setUser(boolean user) {
        getHelper().setUser(user);
    }

    public EditText getComment() {
        return mComment;
    }

    /**
     * 设置评论框显示
     */
    public void commentVisible(Context context){
        // The bar made visible is the comment box's parent, not the box itself.
        ViewGroup v = (ViewGroup) getComment().getParent();
        KUIUtils.viewVisible(v);

        FrameLayout web = getHelper().getWebDelegate().getKWebView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        // 50dp becomes pixels for the screen density, e.g. 150px at density 3.0; the web view's
        // existing params object is changed in place.
        params.bottomMargin = KDensityUtils.dp2px(context, 50);
    }

    /*
        ◆◆◆◆◆ WebModuleHelper ◆◆◆◆◆
     */
    public final WebModuleHelper getHelper() {
        // Created on first use so every forwarding call shares one helper and therefore one web
        // view.
        if(mHelper == null){
            mHelper = WebModuleHelper.with();
        }
        return mHelper;
    }
}
