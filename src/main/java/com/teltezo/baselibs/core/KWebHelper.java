/*
 * Binds a KWebViewLayout found by id and forwards URL loading, activity lifecycle calls, back
 * presses and file-chooser results to it. A setContentView overload must run first, because every
 * other method dereferences the mKWebView field it assigns. Instances come only from with(), and
 * each call returns a fresh helper.
 */
package com.teltezo.baselibs.core;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;

import com.teltezo.baselibs.R;
import com.teltezo.baselibs.ui.view.KWebViewLayout;
import com.teltezo.baselibs.utils.KCallback;

/**
 * WebView Helper
 */
public class KWebHelper {
    private KWebViewLayout mKWebView;

    private KWebHelper() {
    }

    public static KWebHelper with() {
        return new KWebHelper();
    }

    public void setContentView(Activity activity, @LayoutRes int layout) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        activity.setContentView(layout);
        // Searches the whole decor view, so the layout passed in must contain R.id.teltezo_web_view
        // or this throws.
        setContentView(activity.getWindow().getDecorView());
    }

    public void setContentView(Activity activity) {
        setContentView(activity, R.layout.teltezo_module_layout_web);
    }

    /**
     * This is the step shared by both activity overloads; it accepts any view hierarchy, such as a
     * fragment's root.
     */
    public void setContentView(View view) {
        mKWebView = (KWebViewLayout) view.findViewById(R.id.teltezo_web_view);
        if (mKWebView == null) {
            throw new IllegalArgumentException("KWebView is null");
        }
    }

    public void load(String url) {
        // A null or empty url falls back to the page the web view already shows, so load(null)
        // reloads the current URL.
        String finalUrl = TextUtils.isEmpty(url) ? mKWebView.getWebView().getUrl() : url;
        mKWebView.loadUrl(finalUrl);
    }

    /**
     * The callback must be non-null; it receives the resolved URL and returns the one actually
     * loaded, for example to add query parameters.
     */
    public void load(String url, KWebHelper.WebDelegate callback) {
        String finalUrl = TextUtils.isEmpty(url) ? mKWebView.getWebView().getUrl() : url;
        mKWebView.loadUrl(callback.processUrl(finalUrl));
    }

    public KWebViewLayout getKWebView() {
        return mKWebView;
    }

    public void onPause() {
        mKWebView.pause();
    }

    public void onResume() {
        mKWebView.resume();
    }

    public void onDestroy() {
        mKWebView.destroy();
    }

    /**
     * The activity is finished only when backPressed() returns true.
     */
    public void onBackPressed(Activity activity) {
        if (mKWebView.backPressed()){
            activity.finish();
        }
    }

    public void onBackPressed(KCallback<Void> callback) {
        if (mKWebView.backPressed()){
            callback.onSuccess(null);
        }
    }

    /**
     * The result goes to a static method of KWebViewLayout, so this call does not use mKWebView.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        KWebViewLayout.onFileChooserResult(requestCode, resultCode, intent);
    }

    public interface WebDelegate {
        String processUrl(String url);
    }
}
