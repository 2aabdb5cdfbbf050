/*
 * Hosts a full-screen web page by delegating to one lazily created KWebHelper. onCreate sets the
 * web layout before initToolBar, and the pause, resume, destroy and back events are all forwarded
 * to the helper.
 */
package com.teltezo.baselibs.ui;

import android.os.Bundle;

import com.teltezo.baselibs.R;
import com.teltezo.baselibs.core.KWebHelper;
import com.teltezo.baselibs.ui.view.KWebViewLayout;

/**
 * WebView Activity.
 */
public class KWebActivity extends KBaseActivity {

    private KWebHelper mWebDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWebDelegate().setContentView(this, R.layout.teltezo_module_layout_web);

        initToolBar();
    }

    public void load(String url) {
        getWebDelegate().load(url);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the superclass call and resumed before it in onResume
        // below.
        getWebDelegate().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        getWebDelegate().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the superclass tears down the activity.
        getWebDelegate().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        getWebDelegate().onBackPressed(this);
    }

    public KWebViewLayout getKWebView() {
        return getWebDelegate().getKWebView();
    }

    /**
     * The helper is created on first use, so calls made before onCreate still share the same
     * instance.
     */
    public final KWebHelper getWebDelegate() {
        if (mWebDelegate == null) {
            mWebDelegate = KWebHelper.with();
        }
        return mWebDelegate;
    }
}
