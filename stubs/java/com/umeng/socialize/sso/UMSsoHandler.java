// Stand-in for the old Umeng social SDK (com.umeng.socialize.sso.UMSsoHandler): a platform's
// single-sign-on handler; addToSocialSDK registers it in the shared SocializeConfig.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /**
     * There is no platform app to answer, so the result of its activity is only logged.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getClass().getSimpleName() + " authorizeCallBack " + requestCode + " " + resultCode);
    }
}
