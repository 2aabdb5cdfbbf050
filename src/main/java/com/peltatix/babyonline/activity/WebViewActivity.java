/*
 * Shows the web page from the "url" extra inside the app, with JavaScript enabled. Links open in
 * the same view, the progress bar follows page loading, and Back walks the page history before
 * leaving the screen. A given title extra is kept; otherwise the page's own title replaces the
 * empty one set at start.
 */
package com.peltatix.babyonline.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.peltatix.babyonline.R;

/**
 * Shows the page of the "url" extra (an education resource's detail page); the title is the
 * "title" extra, or else the page's own title.
 */
public class WebViewActivity extends BaseActivity {
    private Toolbar toolbar;
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Holds the "title" extra or null; null is what lets onReceivedTitle put the page's title in
     * the bar.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(mContext, R.layout.activity_web_view, null);
        setContentView(rootView);
        initActionbar();
    }

    @Override
    public void initActionbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        super.initActionbar();
        title = getIntent().getStringExtra("title");
        setTitle(title == null ? "" : title);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while progress is below 100, so at 40 it is visible at that value,
                // and it hides at 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (title == null) {
                    setTitle(pageTitle);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through this view's history; only when there is none left does the
        // activity handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the base teardown so its resources are freed together with
        // the screen.
        mWebView.destroy();
        super.onDestroy();
    }
}
