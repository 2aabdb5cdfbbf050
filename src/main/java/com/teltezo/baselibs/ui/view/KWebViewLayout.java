/*
 * Frame holding a WebView with a thin horizontal progress bar over its top edge. A shared
 * KProgressHelper links the two nested clients: KWebViewClient shows it at page start and hides it
 * at page finish, while KWebChromeClient updates the bar's value. File requests from the page are
 * stored in static callbacks, and a chooser intent is launched from the Fragment or Activity given
 * to setContext. The host must pass its activity result to the static onFileChooserResult, which
 * answers and clears the pending callback. The pending callbacks are static, so every instance
 * shares them, and a new request cancels any earlier one.
 */
package com.teltezo.baselibs.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.teltezo.baselibs.core.KProgressHelper;

/**
 * WebView 加顶部加载进度条的布局；页面中选择文件时由 setContext 设置的 Fragment/Activity 打开文件选择，
 * 结果需在其 onActivityResult 中交给 KWebViewLayout.onFileChooserResult
 * （不能叫 onActivityResult：View 有同名的隐藏实例方法，静态方法不能隐藏它）
 */
public class KWebViewLayout extends FrameLayout {
    private static final String TAG = KWebViewLayout.class.getSimpleName();

    /**
     * 文件选择的请求码
     */
    public static final int FILE_CHOOSER_REQUEST = 0x5701;

    /**
     * 等待文件选择结果的回调（同一时间只有一个文件选择）
     */
    private static ValueCallback<Uri> mUploadMessage;
    /**
     * Callback form used by onShowFileChooser; mUploadMessage serves the openFileChooser path.
     * Each request first cancels both, so only the newest one is pending.
     */
    private static ValueCallback<Uri[]> mUploadMessages;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private KProgressHelper mProgressHelper;
    private KWebChromeClient mWebChromeClient;

    public KWebViewLayout(Context context) {
        super(context);
        init(context);
    }

    public KWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        mWebView = new WebView(context);
        // The WebView is added first so the progress bar, added after it, is drawn above it in the
        // FrameLayout.
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // The bar is 3dp high and spans the full width at the top.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mProgressHelper = KProgressHelper.with(mProgressBar);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebChromeClient = new KWebChromeClient(mProgressHelper);
        // Only an Activity context is set as the chooser host automatically. With any other
        // context, the host must call getWebChromeClient().setContext itself, or file selection is
        // declined.
        if (context instanceof Activity) {
            mWebChromeClient.setContext(context);
        }
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new KWebViewClient(mProgressHelper));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public KProgressHelper getProgressUtils() {
        return mProgressHelper;
    }

    public KWebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
    }

    /**
     * The replacement client keeps whatever progress helper it was built with; this layout's
     * helper is not attached to it.
     */
    public void setWebChromeClient(KWebChromeClient client) {
        mWebChromeClient = client;
        mWebView.setWebChromeClient(client);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void pause() {
        mWebView.onPause();
    }

    public void resume() {
        mWebView.onResume();
    }

    /**
     * 从布局中移除并销毁 WebView，之后不能再使用
     */
    public void destroy() {
        // The WebView is detached from the layout before being destroyed. Clearing the chrome
        // client stops further progress and chooser callbacks from reaching it.
        removeView(mWebView);
        mWebView.stopLoading();
        mWebView.setWebChromeClient(null);
        mWebView.destroy();
    }

    /**
     * 返回键处理：网页可后退时后退并返回 false；不能后退时返回 true（由调用者关闭页面）
     */
    public boolean backPressed() {
        // The result is the reverse of the usual back handling: true means nothing was consumed
        // and the caller should close the page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    /**
     * 把文件选择的结果交给网页；不是文件选择的请求时不处理
     */
    public static void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancelled result, a missing intent or an intent without data all give null, which
        // tells the page that nothing was chosen.
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        if (mUploadMessages != null) {
            // The array callback gets a one-element array or null. Both fields are cleared so each
            // callback is answered only once.
            mUploadMessages.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMessages = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * 加载开始时显示进度条，结束时隐藏
     */
    public static class KWebViewClient extends WebViewClient {
        private KProgressHelper mProgressHelper;

        public KWebViewClient(KProgressHelper progressHelper) {
            mProgressHelper = progressHelper;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside this same WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mProgressHelper != null) {
                mProgressHelper.VISIBLE();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mProgressHelper != null) {
                mProgressHelper.GONE();
            }
        }

        public KProgressHelper getProgressHelper() {
            return mProgressHelper;
        }
    }

    /**
     * 更新加载进度，处理网页中的文件选择
     */
    public static class KWebChromeClient extends WebChromeClient {
        private KProgressHelper mProgressHelper;
        /**
         * 打开文件选择的 Fragment 或 Activity
         */
        private Object mContext;

        public KWebChromeClient(KProgressHelper progressHelper) {
            mProgressHelper = progressHelper;
        }

        /**
         * @param context Fragment（android.support.v4.app.Fragment）或 Activity，文件选择的结果回到它的 onActivityResult
         */
        public void setContext(Object context) {
            mContext = context;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs 0..100, matching setMax(100). Reaching 100 hides the bar even if
            // onPageFinished has not arrived yet.
            if (mProgressHelper != null && mProgressHelper.getProgressBar() != null) {
                mProgressHelper.getProgressBar().setProgress(newProgress);
                if (newProgress >= 100) {
                    mProgressHelper.GONE();
                } else {
                    mProgressHelper.VISIBLE();
                }
            }
        }

        // Android 4.1+ 的隐藏回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Any earlier unanswered request is answered with null first, since the static fields
            // hold only one pending request.
            cancelPending();
            mUploadMessage = uploadMsg;
            // If no chooser could be started, the just-stored callback is answered with null at
            // once so the page is not left waiting.
            if (!startChooser(acceptType)) {
                onFileChooserResult(FILE_CHOOSER_REQUEST, Activity.RESULT_CANCELED, null);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            cancelPending();
            mUploadMessages = filePathCallback;
            String acceptType = null;
            // Only the first accept type is passed on. FileChooserParams exists only from Lollipop
            // on, hence the SDK check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null
                    && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }
            if (!startChooser(acceptType)) {
                // Returning false tells WebView the chooser was not shown. The field is cleared
                // first so a later onFileChooserResult cannot call this callback.
                mUploadMessages = null;
                return false;
            }
            return true;
        }

        /**
         * 上一次未返回的选择按取消处理
         */
        private void cancelPending() {
            onFileChooserResult(FILE_CHOOSER_REQUEST, Activity.RESULT_CANCELED, null);
        }

        private boolean startChooser(String acceptType) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty or missing type falls back to any MIME type. CATEGORY_OPENABLE limits
            // results to content that can be opened as a stream.
            intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
            Intent chooser = Intent.createChooser(intent, null);
            try {
                // A support Fragment is checked first so the result returns to its
                // onActivityResult. Any other object type returns false, and so does a failed
                // launch when no app can handle the intent.
                if (mContext instanceof Fragment) {
                    ((Fragment) mContext).startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
                    return true;
                } else if (mContext instanceof Activity) {
                    ((Activity) mContext).startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, e);
            }
            return false;
        }
    }
}
