// Stand-in for the old Umeng social SDK (com.umeng.socialize.sso.UMQQSsoHandler): QQ's SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    protected final Activity mActivity;
    protected final String mAppId;
    protected final String mAppKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        mActivity = activity;
        mAppId = appId;
        mAppKey = appKey;
    }

    @Override
    public int getRequestCode() {
        return 5658;
    }
}
