// Stand-in for the old Umeng social SDK (com.umeng.socialize.sso.QZoneSsoHandler): QZone's SSO
// handler, on QQ's app id and key.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMQQSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }

    @Override
    public int getRequestCode() {
        return 5657;
    }
}
