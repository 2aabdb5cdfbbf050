/*
 * Base screen for the app's activities, holding the common setup and a shared HTTP client.
 * onCreate registers the activity with ActivityUtil, styles the action bar and, on API 19, tints
 * the status bar; subclasses then set rootView and call initActionbar and initView, in that order,
 * before using the wait dialog. Post and Get send requests through one static AsyncHttpClient and
 * report back by sending a Message to a caller's Handler: the caller's code with the response text
 * on success, 404 on failure. getLocalClassName supplies the short names the per-screen switches
 * compare against.
 */
package com.peltatix.babyonline.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.peltatix.babyonline.R;
import com.peltatix.babyonline.utils.ActivityUtil;
import com.peltatix.babyonline.utils.SystemBarTintManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Starts null and is static; every Post and Get installs its current value on the shared
     * client, so all activities send the same cookies.
     */
    public static PersistentCookieStore cookieStore = null;
    /**
     * One client for every activity, so settings made on it, such as the timeout in Get, carry
     * over to all later requests.
     */
    static AsyncHttpClient httpClient = new AsyncHttpClient();
    public View rootView;
    /**
     * Set to this in onCreate and used as the Context for requests, toasts and the wait dialog.
     */
    public Activity mContext;
    /**
     * Created in initView, so it stays null until a subclass calls initView.
     */
    ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        //将activity添加到栈中
        ActivityUtil.getAppManager().addActivity(this);

        // Wrapped in try so that a missing action bar, where getSupportActionBar returns null,
        // does not abort onCreate.
        try{
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_background_color));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The camera detail screen is left out of the status bar tinting; the name is the short
        // form produced by getLocalClassName.
        if(!"activity.CameraControlDetailActivity".equals(getLocalClassName())) {
            // Only on API 19 exactly: the status bar is made translucent and then tinted with the
            // action bar colour, so the two read as one band.
            if (android.os.Build.VERSION.SDK_INT == 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(mContext);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(getResources().getColor(
                        R.color.actionbar_background_color));
            }
        }
    }

    // The feature's own package, not the app's, so that names read "activity.ChatActivity".
    @Override
    public String getLocalClassName() {
        // Cuts the app prefix from the full name, e.g.
        // com.peltatix.babyonline.activity.ChatActivity gives activity.ChatActivity.
        return getClass().getName().substring("com.peltatix.babyonline.".length());
    }

    public void setTitle(CharSequence title){
        // Clears the framework title before writing the text into the custom toolbar view and the
        // action bar.
        super.setTitle("");
        // Each write sits in its own try, so a missing custom view or action bar in the first
        // still lets the second run.
        try {
            AppCompatTextView appCompatTextView = (AppCompatTextView) getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title);
            appCompatTextView.setText(title);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            getSupportActionBar().setTitle(title);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A String argument picks this overload, which does not clear the framework title first.
     */
    public void setTitle(String title){
        try {
            AppCompatTextView appCompatTextView = (AppCompatTextView) getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title);
            appCompatTextView.setText(title);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            getSupportActionBar().setTitle(title);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so ActivityUtil's stack drops this activity when it
        // is destroyed.
        ActivityUtil.getAppManager().finishActivity(this);
    }

    //初始化view
    public void initView() {
        // rootView must already be assigned, and waitDialog is made here, so showWaitDialog and
        // dismissWaitDialog only work after this call.
        rootView.setFitsSystemWindows(true);
        waitDialog = new ProgressDialog(mContext);
        waitDialog.setCancelable(false);
    }

    //初始化ActionBar
    public void initActionbar() {
        //启用ActionBar应用程序图标作为一个向上的动作(返回按钮)
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Layouts chosen by index: 0 for ChatActivity, 1 for HomeContactActivity and
        // SendNewWonderfulActivity, and 2 for any other screen.
        int[] toolbarIDs = {R.layout.toolbar_left_tag_layout, R.layout.toolbar_layout, R.layout.toolbar_right_tag_layout, R.layout.toolbar_main_layout};
        int pos = 2;
        Log.e("------", this.getLocalClassName());
        String localClassName = this.getLocalClassName();
        switch (localClassName){
            case "activity.HomeContactActivity":
            case "activity.SendNewWonderfulActivity":
                pos = 1;
                break;
            case "activity.BabeParentMainActivity":
                // BabeParentMainActivity returns here and gets no custom toolbar view.
                return;
            case "activity.ChatActivity":
                pos = 0;
                break;
        }
        // Unlike the up button step above, this has no null check, so the subclass must have an
        // action bar by now.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(toolbarIDs[pos]);
    }

    /**
     * On success the handler gets a Message with what set to handleCode and obj set to the
     * response text; on failure it gets what 404 with no obj, and a centred toast is shown;
     * handler must not be null.
     */
    public RequestHandle Post(String url, RequestParams params, final Handler handler, final int handleCode) {
        httpClient.setCookieStore(cookieStore);
        return httpClient.post(mContext, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("接口访问", "" + responseString);
                Message msg = new Message();
                msg.obj = responseString;
                msg.what = handleCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message message = new Message();
                // 404 is sent whatever the real status code was, so callers tell failure apart by
                // this value alone.
                message.what = 404;
                handler.sendMessage(message);
                Log.e("接口访问error", "" + responseString);

                Toast toast = Toast.makeText(mContext, "网络请求失败，请检查网络后重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    public interface OnProgressListener {
        void onProgress(long bytesWritten, long totalSize);
    }

    /**
     * Same as the four-argument Post, but it also forwards upload progress and sends a what 200
     * Message once the request ends.
     */
    public RequestHandle Post(String url, RequestParams params, final Handler handler, final int handleCode, final OnProgressListener onProgressListener) {
        httpClient.setCookieStore(cookieStore);
        return httpClient.post(mContext, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("接口访问", "" + responseString);
                Message msg = new Message();
                msg.obj = responseString;
                msg.what = handleCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message message = new Message();
                message.what = 404;
                handler.sendMessage(message);
                Log.e("接口访问error", "" + responseString);

                Toast toast = Toast.makeText(mContext, "网络请求失败，请检查网络后重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // onProgressListener is called with no null check, so callers must pass one.
                onProgressListener.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the handler gets 200 after
                // the handleCode or 404 message.
                Message msg = new Message();
                msg.what = 200;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Takes the response handler directly; the cookie store and connect timeout are set on the
     * shared client before the call.
     */
    public RequestHandle Get(String url, RequestParams params, AsyncHttpResponseHandler textHttpResponseHandler) {
        httpClient.setCookieStore(cookieStore);
        // This timeout is left on the static client, so later Post calls from any activity use it
        // too.
        httpClient.setConnectTimeout(20);
        return httpClient.get(mContext, url, params, textHttpResponseHandler);
    }


    /**
     * Wraps the raw Get with the same success and failure messaging as the four-argument Post.
     */
    public RequestHandle Get(String url, RequestParams params, final Handler handler, final int handleCode) {
        return Get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("接口访问", "" + responseString);
                Message msg = new Message();
                msg.obj = responseString;
                msg.what = handleCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message message = new Message();
                message.what = 404;
                handler.sendMessage(message);
                Log.e("接口访问error", "" + responseString);
                Toast toast = Toast.makeText(mContext, "网络请求失败，请检查网络后重试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    //ActionBar点击监听
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when the home button is handled by onBackPressed.
        boolean goBack = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home acts as back on every screen except OrderAllActivity, which falls through
                // to the framework handling.
                if (!this.getLocalClassName().equals("activity.OrderAllActivity")) {
                    onBackPressed();
                } else {
                    goBack = super.onOptionsItemSelected(item);
                }
            }
            break;
            default:
                goBack = super.onOptionsItemSelected(item);

        }
        return goBack;
    }

    /**
     * Requires initView to have run, since waitDialog is created there.
     */
    protected void showWaitDialog(String message) {
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    protected void showWaitDialog() {
        showWaitDialog("正在加载...");
    }

    protected void dismissWaitDialog() {
        waitDialog.dismiss();
    }
}
