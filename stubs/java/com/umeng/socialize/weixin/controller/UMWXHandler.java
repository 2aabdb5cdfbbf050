// Stand-in for the old Umeng social SDK (com.umeng.socialize.weixin.controller.UMWXHandler):
// WeChat's handler, for chats or, with setToCircle(true), for Moments.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private final Activity mActivity;
    private final String mAppId;
    private final String mAppSecret;
    private boolean mToCircle;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        mActivity = activity;
        mAppId = appId;
        mAppSecret = appSecret;
    }

    public UMWXHandler setToCircle(boolean toCircle) {
        mToCircle = toCircle;
        return this;
    }

    @Override
    public int getRequestCode() {
        return mToCircle ? 10087 : 10086;
    }
}
