// Stand-in for the old Umeng social SDK (com.umeng.socialize.sso.SinaSsoHandler): Sina Weibo's
// SSO handler; the app key goes into mExtraData under "appKey".
package com.umeng.socialize.sso;

import java.util.HashMap;
import java.util.Map;

public class SinaSsoHandler extends UMSsoHandler {

    public Map<String, String> mExtraData = new HashMap<>();

    @Override
    public int getRequestCode() {
        return 5659;
    }
}
