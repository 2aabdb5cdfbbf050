// Stand-in for the old Umeng social SDK (com.umeng.socialize.bean.SocializeConfig): the SSO
// handlers added to the SDK, found again by the request code of their authorisation activity.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig sConfig = new SocializeConfig();

    private final List<UMSsoHandler> mSsoHandlers = new ArrayList<>();

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    /**
     * A handler replaces the one added before it with the same request code.
     */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        UMSsoHandler old = getSsoHandler(handler.getRequestCode());
        if (old != null) {
            mSsoHandlers.remove(old);
        }
        mSsoHandlers.add(handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : mSsoHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}
