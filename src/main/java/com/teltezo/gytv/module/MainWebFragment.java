/*
 * Shows a web page in a lazily created fragment, adding an access token to URLs on the first
 * page's host and the current area code to every URL it loads. onCreateViewLazy builds the view
 * through WebModuleHelper and installs UserWebViewClient, so each followed link is rewritten by
 * loadUrl again. It then loads mUrl. The lifecycle callbacks forward to the helper and switch
 * EventBus registration, so OpenPostEvent from the page opens posts natively only between start
 * and stop.
 */
package com.teltezo.gytv.module;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.WebView;

import com.teltezo.baselibs.core.KProgressHelper;
import com.teltezo.baselibs.ui.view.KWebViewLayout;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.PostListInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.event.OpenPostEvent;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.ui.WebModuleDelegate;
import com.teltezo.newmediabaselibs.module.ui.WebModuleHelper;

import de.greenrobot.event.EventBus;

public class MainWebFragment extends LazyFragment{
    /**
     * isParentFragment is stored as "ParentFragment"; when true, the chrome client gets the parent
     * fragment as its context. The one-argument overload passes true.
     */
    public static Fragment newInstance(String url,boolean isParentFragment) {
        Bundle bundle = WebModuleDelegate.getBundle(url, "", true);
        bundle.putBoolean("ParentFragment",isParentFragment);
        return newInstance(new MainWebFragment(), bundle);
    }
    public static Fragment newInstance(String url) {
        return MainWebFragment.newInstance(url,true);
    }
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.module_layout_campaign);
        getWebModuleDelegate().initView(getContentView());
        getWebModuleDelegate().getWebDelegate().getKWebView().setWebViewClient(new UserWebViewClient(getWebModuleDelegate().getWebDelegate().getKWebView().getProgressUtils()));
        boolean isParentFragment = getArguments().getBoolean("ParentFragment");
        if(isParentFragment){
            getWebModuleDelegate().getWebDelegate().getKWebView().getWebChromeClient().setContext(this.getParentFragment()); //传入所对应的类
        }
        // mUrl must be set before loadUrl, since isPageHost compares against it; on this first
        // call the URL equals mUrl, so the token is always added.
        mUrl = getArguments().getString("url");
        getWebModuleDelegate().getWebDelegate().load(loadUrl(mUrl));
    }
    String mUrl;

    /**
     * For example, with mUrl on host a.com, a link to A.com gets the token and area_code, while a
     * link to b.com gets area_code only. The log shows the URL before rewriting.
     */
    public String loadUrl(String url){
        String r = url;
        if (isPageHost(url)) {
            r = NetworkClient.get().addAccessToken(r);
        }
        r = KUtils.appendUrlParameter(r, "area_code", ExAPPlication.getApplication().getCurArea().getArea_code());
        Log.i(TAG,"url: "+url);
        return r;
    }

    /**
     * A null URL, a null mUrl or the very same URL counts as the page host. Hosts match without
     * regard to case, and a URL with no host never matches.
     */
    private boolean isPageHost(String url) {
        if (url == null || mUrl == null || url.equals(mUrl)) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        String pageHost = Uri.parse(mUrl).getHost();
        return host != null && host.equalsIgnoreCase(pageHost);
    }

    private class UserWebViewClient extends KWebViewLayout.KWebViewClient {
        public UserWebViewClient(KProgressHelper progressHelper) {
            super(progressHelper);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(loadUrl(url));
            return true;
        }
    }

    public void onEventMainThread(OpenPostEvent event) {
        // The empty parameters object is used only to parse the event's JSON into post info. A
        // parse or jump failure shows a toast.
        PostListInfoResponseParameters<BaseMediaItem> listResponseParameters = new PostListInfoResponseParameters<>();
        try {
            ExURLJump.getInstance().detachedPostType(getActivity(), listResponseParameters.getPostInfo(event.getInvokeParameters().getJson()));
        } catch (KSystemException e) {
            Log.w(TAG, e);
            KUIUtils.showToast(getApplicationContext(), e.getMessage());
        }
    }
    @Override
    protected void onFragmentStartLazy() {
        // The guard prevents registering the same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getWebModuleDelegate().onStart();
        super.onFragmentStartLazy();
    }

    @Override
    protected void onFragmentStopLazy() {
        getWebModuleDelegate().onStop();
        EventBus.getDefault().unregister(this);
        super.onFragmentStopLazy();
    }

    @Override
    protected void onPauseLazy() {
        getWebModuleDelegate().onPause();
        super.onPauseLazy();
    }

    @Override
    protected void onResumeLazy() {
        getWebModuleDelegate().onResume();
        super.onResumeLazy();
    }

    @Override
    protected void onDestroyViewLazy() {
        getWebModuleDelegate().onDestroy();
        super.onDestroyViewLazy();
    }

    private WebModuleHelper mWebModuleHelper;

    /**
     * Created on first use, so onCreateViewLazy and every lifecycle callback share one helper.
     */
    public final WebModuleHelper getWebModuleDelegate() {
        if (mWebModuleHelper == null) {
            mWebModuleHelper = WebModuleHelper.with();
        }
        return mWebModuleHelper;
    }
}
