/*
 * A process-wide singleton that holds the app key, server address and current user. init sets up
 * the common library, the HTTP client and the image loader, and returns itself so calls can be
 * chained. The HTTP client gets two header interceptors: one extends the User-Agent, and the other
 * refreshes cookies and adds the access token to every request URL. getUrl builds the API base
 * from the stored ip.
 */
package com.teltezo.newmediabaselibs.module;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.squareup.okhttp.Request;
import com.teltezo.baselibs.KCommon;
import com.teltezo.baselibs.utils.KOkHttpUtils;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.module.model.User;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;

import java.util.Map;

public class Init {
    private static Init INSTANCE;
    private User user;
    private String appKey;
    private String ip;
    public User getUser(){
        // Created empty on first use, so getUser never returns null.
        if(user==null){
            user=new User();
        }
        return user;
    }

    /**
     * Counts as logged in only when the user's flag is set and the access token is non-empty.
     */
    public boolean isLogin(){
       return getUser().isLogin()&& !TextUtils.isEmpty(getUser().getAccessToken());
    }

    private Init() {
    }

    public static Init get() {
        if (INSTANCE == null) {
            INSTANCE = new Init();
        }
        return INSTANCE;
    }

    public void setConfig(String appKey, String ip) {
        this.appKey = appKey;
        this.ip = ip;
    }

    public Init init(final Context context, final String processName, final boolean debug, final Initialize<Map<String, String>> cookies) {

        KCommon.init(context, processName, debug);

        KOkHttpUtils.init()
                .addHeaderPlus(new KOkHttpUtils.HeaderPlus() {
                    @Override
                    public Request.Builder headerInterceptor(Request oldRequest, Request.Builder newRequest, Map<String, Object> data) {
                        String UserAgent = " Android " + Build.VERSION.RELEASE + "; " + Build.ID;
                        // Appends " Android <release>; <build id>" to the existing header, so an
                        // agent "X" becomes "X Android 9; ABC".
                        String oldUserAgent = oldRequest.headers().get("User-Agent");
                        return newRequest.header("User-Agent", oldUserAgent + UserAgent);
                    }
                }, new KOkHttpUtils.HeaderPlus() {
                    @Override
                    public Request.Builder headerInterceptor(Request oldRequest, Request.Builder newRequest, Map<String, Object> data) {
                        // The cookie supplier is called again for each request, so changed cookie
                        // values are picked up.
                        if (cookies != null) {
                            KOkHttpUtils.get().setCookie(cookies.get());
                        }
                        // The rewritten URL is also stored under "url" in the data map for the
                        // client to use.
                        String url = NetworkClient.get().addAccessToken(oldRequest.urlString());
                        data.put("url", url);
                        return newRequest.url(url);
                    }
                })
                .initialization();

        try {
            KPicassoUtils.get().init(context);
        } catch (KSystemException e) {
            // Turns the checked exception into an unchecked one, so init declares no checked
            // exceptions.
            throw new AndroidRuntimeException(e);
        }

        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getIp() {
        return ip;
    }

    /**
     * An ip of "X" gives "X/api/".
     */
    public String getUrl() {
        return ip + "/api/";
    }

    public interface Initialize<T> {

        T get();
    }
}
