/*
 * Sends HTTP requests for fragments through one shared asynchronous client and passes the results
 * back to a caller's Handler. Each request first attaches BaseActivity's cookie store, so requests
 * carry the same session cookies. On success, the response text goes to the Handler with the
 * caller's code in what. On failure, the Handler gets what 404 with no text, and a toast shows the
 * status. Requests need onCreate to have run first, because the context used for the client and
 * the toast is only set there.
 */
package com.peltatix.babyonline.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peltatix.babyonline.activity.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    /**
     * Holds the host activity, set in onCreate; it stays null before that.
     */
    Activity mContext;
    /**
     * Static, so every fragment shares this client along with any timeout or cookie store last set
     * on it.
     */
    private static AsyncHttpClient httpClient=new AsyncHttpClient();
    View rootView;
    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public RequestHandle Post(String url,RequestParams params,final Handler handler,final int handleCode){
        // The cookie store is set again before each request, so changes to
        // BaseActivity.cookieStore are picked up.
        httpClient.setCookieStore(BaseActivity.cookieStore);
        return httpClient.post(mContext, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("接口访问",responseString);
                Message msg = new Message();
                msg.obj = responseString;
                msg.what = handleCode;
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message msg = new Message();
                // The failure code is 404 whatever the real status, so a caller passing handleCode
                // 404 cannot tell success from failure.
                msg.what = 404;//关闭刷新
                handler.sendMessage(msg);
                Toast.makeText(mContext, "Code:"+statusCode+" " + responseString + "  数据请求失败", Toast.LENGTH_LONG).show();

            }
        });
    }
    public RequestHandle Get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
        httpClient.setCookieStore(BaseActivity.cookieStore);
        // This timeout stays on the shared client, so later Post calls made after any Get also use
        // it.
        httpClient.setConnectTimeout(20);
        return httpClient.get(mContext, url, params, responseHandler);
    }
    public RequestHandle Get(String url,RequestParams params,final Handler handler,final int handleCode){
        // Wraps the Handler in the same success and failure messaging as Post, but also gets the
        // timeout set by the other Get.
        return Get(url,params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("接口访问",responseString);
                Message msg = new Message();
                msg.obj = responseString;
                msg.what = handleCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Message msg = new Message();
                msg.what = 404;//关闭刷新
                handler.sendMessage(msg);
                Toast.makeText(mContext, "Code:"+statusCode+" " + responseString + "  数据请求失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
