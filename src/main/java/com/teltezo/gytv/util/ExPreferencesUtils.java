/*
 * Reads and writes boolean settings in one private preferences file, which is looked up by name on
 * every call.
 */
package com.teltezo.gytv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写
 */
public class ExPreferencesUtils {
    private static final String PREFERENCE_NAME = "gytv_config";

    /** 是否第一次启动 */
    public static final String IS_FIRST = "is_first";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously before returning, so a value read right after is already
        // stored; its success flag is ignored.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
