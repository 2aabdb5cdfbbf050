/*
 * Holds the signed-in user's state in memory and mirrors it in a private SharedPreferences file.
 * Every getter and setter first calls load, which reads all fields from the file once, on the
 * first access after KCommon has a context. Each setter then writes the whole field set back
 * through save. Until a context exists, reads return the in-memory values and writes stay in
 * memory, and a later successful load replaces them with the stored values.
 */
package com.teltezo.newmediabaselibs.module.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltezo.baselibs.KCommon;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：当前用户，登录信息保存在SharedPreferences中，下次启动时读回
 */

public class User {
    private static final String PREFERENCES_NAME = "teltezo_mm_user";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_NAME = "name";
    private static final String KEY_AVATAR = "avatar";

    /**
     * Set only after a successful read, so load retries on each call until KCommon provides a
     * context.
     */
    private boolean loaded;
    private boolean login;
    private boolean autoLogin;
    private String account;
    private String password;
    private String accessToken;
    private String name;
    private String avatar;

    /**
     * 首次读取时从应用上下文的SharedPreferences载入，KCommon未初始化时只使用内存中的值
     */
    private void load() {
        if (loaded) return;
        Context context = KCommon.getContext();
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        login = sp.getBoolean(KEY_LOGIN, false);
        autoLogin = sp.getBoolean(KEY_AUTO_LOGIN, false);
        account = sp.getString(KEY_ACCOUNT, null);
        password = sp.getString(KEY_PASSWORD, null);
        accessToken = sp.getString(KEY_ACCESS_TOKEN, null);
        name = sp.getString(KEY_NAME, null);
        avatar = sp.getString(KEY_AVATAR, null);
        loaded = true;
    }

    /**
     * A null context falls back to KCommon's, and with neither nothing is written. All seven keys
     * are written together, and apply commits them in the background.
     */
    private void save(Context context) {
        if (context == null) context = KCommon.getContext();
        if (context == null) return;
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_LOGIN, login)
                .putBoolean(KEY_AUTO_LOGIN, autoLogin)
                .putString(KEY_ACCOUNT, account)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_NAME, name)
                .putString(KEY_AVATAR, avatar)
                .apply();
    }

    public boolean isLogin() {
        load();
        return login;
    }

    public boolean isAutoLogin() {
        load();
        return autoLogin;
    }

    public String getAccount() {
        load();
        return account;
    }

    public String getPassword() {
        load();
        return password;
    }

    public String getAccessToken() {
        load();
        return accessToken;
    }

    public String getName() {
        load();
        return name;
    }

    /**
     * No context is passed, so the write uses KCommon's context.
     */
    public void setName(String name) {
        load();
        this.name = name;
        save(null);
    }

    public String getAvatar() {
        load();
        return avatar;
    }

    public void setAvatar(String avatar) {
        load();
        this.avatar = avatar;
        save(null);
    }

    /**
     * 登录成功：保存账号、密码和access_token
     */
    public User setLoginUserInfo(Context context, String account, String password, String accessToken) {
        // Name and avatar are left unchanged.
        load();
        this.login = true;
        this.account = account;
        this.password = password;
        this.accessToken = accessToken;
        save(context);
        return this;
    }

    /**
     * 获取用户信息后保存昵称和头像
     */
    public User setLoginUserInfo(Context context, String name, String avatar) {
        load();
        this.name = name;
        this.avatar = avatar;
        save(context);
        return this;
    }

    /**
     * Marks the user as logged in with a new token, keeping the account, password, name and
     * avatar.
     */
    public User setLoginAccessToken(Context context, String accessToken) {
        load();
        this.login = true;
        this.accessToken = accessToken;
        save(context);
        return this;
    }

    /**
     * Only the flag changes; the login state is untouched.
     */
    public User setAutoLogin(Context context, boolean autoLogin) {
        load();
        this.autoLogin = autoLogin;
        save(context);
        return this;
    }

    /**
     * 退出登录：清除登录状态、access_token、昵称和头像，账号和密码保留以便登录页回填
     */
    public User clearLoginUserInfo(Context context) {
        load();
        // autoLogin is left as it was.
        this.login = false;
        this.accessToken = null;
        this.name = null;
        this.avatar = null;
        save(context);
        return this;
    }
}
