// Stand-in for the old Umeng social SDK (com.umeng.socialize.utils.OauthHelper): which platforms
// are authorised, kept in the app's preferences with a made-up uid each.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.UUID;

public class OauthHelper {
    private static final String PREFS = "umeng_socialize_stub";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return prefs(context).contains(platform.name());
    }

    public static void setAuthenticated(Context context, SHARE_MEDIA platform) {
        if (!isAuthenticated(context, platform)) {
            prefs(context).edit().putString(platform.name(), UUID.randomUUID().toString()).apply();
        }
    }

    public static String getUid(Context context, SHARE_MEDIA platform) {
        return prefs(context).getString(platform.name(), null);
    }
}
