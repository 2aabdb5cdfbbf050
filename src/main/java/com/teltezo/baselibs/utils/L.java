/*
 * Routes app logging through the Logger library, or through android.util.Log in the nested Log
 * class, under one static DEBUG switch. init stores DEBUG and sets Logger's tag, and it silences
 * Logger when DEBUG is false. The Context variant takes its tag from the app's label resource.
 * Each top-level method tags its message per call through Logger.t, and several error overloads
 * also show the text or an error id as a toast through KUIUtils.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Settings;

public class L {
    private static final String TAG = L.class.getSimpleName();

    /**
     * Public and mutable, and it defaults to true, so the Log helpers print even before init.
     * Changing it after init affects only the Log helpers, because Logger's level is fixed once
     * inside init.
     */
    public static boolean DEBUG = true;

    /**
     * Disable logging for a release build.
     *
     * @param isDebug
     *            是否打印
     */
    public static void init(String tag, boolean isDebug) {
        DEBUG = isDebug;
        Settings init = Logger.init(tag);
        // Logger's level is only lowered to NONE here, so a true isDebug leaves whatever level
        // Logger.init gave it.
        if (!L.isPrint()) {
            init.setLogLevel(LogLevel.NONE);
        }
    }

    public static void init(String tag) {
        init (tag, true);
    }

    /**
     * The tag is the application's label text, and printing is always turned on because this
     * delegates to init(tag), which passes true.
     */
    public static void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            final String tag = context.getResources().getString(labelRes);
            init(tag);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, DEBUG and Logger stay unchanged, and the failure goes to the
            // nested Log class, not android.util.Log.
            Log.e(TAG, e);
        }
    }


    /**
     * 是否打印LOG
     *
     * @return 是否打印
     */
    public static boolean isPrint() {
        return DEBUG;
    }

    public static void json(String TAG, String str) {
        Logger.t(TAG).json(str);
    }

    /**
     * Send a INFO log message
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String TAG, String msg, Object... parameter) {
        Logger.t(TAG).i(msg, parameter);
    }

    /**
     * Send a DEBUG log message
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String TAG, String msg, Object... parameter) {
        Logger.t(TAG).d(msg, parameter);
    }

    /**
     * Send a WARN log message
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void w(String TAG, String msg, Object... parameter) {
        Logger.t(TAG).w(msg, parameter);
    }

    public static void e(String TAG, @NonNull Throwable t, String msg, Object... parameter) {
        Logger.t(TAG).e(t, msg, parameter);
    }

    public static void e(String TAG, String msg, Object... parameter) {
        Logger.t(TAG).e(msg, parameter);
    }

    public static void e(String TAG, @NonNull Exception e) {
        // Logger receives the cause, not e itself, alongside e's own message, so e's own stack
        // trace is not handed to Logger.
        Throwable cause = e.getCause();
        Logger.t(TAG).e(cause, e.getMessage());
    }

    public static void e(String TAG, @NonNull Throwable e) {
        Throwable cause = e.getCause();
        Logger.t(TAG).e(cause, e.getMessage());
    }

    /**
     * sysError is the logged text, while errorId is a String used directly as the toast text, not
     * a resource id.
     */
    public static void e(String TAG, @NonNull Context context,
                         @NonNull Exception ex, String errorId, String sysError) {
        L.e(TAG, ex, sysError);
        KUIUtils.showToast(context, errorId);
    }

    public static void e(String TAG, @NonNull Context context, String errorId,
                         @NonNull KSystemException ex) {
        L.e(TAG, ex, ex.getMessage());
        KUIUtils.showToast(context, errorId);
    }

    public static void e(String TAG, @NonNull Context context, String errorId,
                         @NonNull Throwable ex) {
        L.e(TAG, ex, ex.getMessage());
        KUIUtils.showToast(context, errorId);
    }

    /**
     * The same text is written to the log and shown in the toast.
     */
    public static void e(String TAG, @NonNull Context context, String errorName) {
        L.e(TAG, errorName);
        KUIUtils.showToast(context, errorName);
    }

    public static void e(String TAG, @NonNull Context context, @StringRes int errorId) {
        // The string resource is resolved first, and then this delegates to the (TAG, context,
        // String) overload above.
        L.e(TAG, context, context.getResources().getString(errorId));
    }

    public static void e(String TAG, @NonNull Context context, @NonNull KSystemException ex) {
        L.e(TAG, ex, ex.getMessage());
        KUIUtils.showToast(context, ex.getMessage());
    }

    /**
     * Send a ERROR log message on UI
     *
     * @param context
     * @param ex
     */
    public static void eu(String TAG, @NonNull Context context, @NonNull KSystemException ex) {
        // Differs from the matching e overload only in calling KUIUtils.showToastUI instead of
        // showToast.
        L.e(TAG, ex, ex.getMessage());
        KUIUtils.showToastUI(context, ex.getMessage());
    }

    public static void eu(String TAG, @NonNull Context context, String errorId,
                          @NonNull KSystemException ex) {
        L.e(TAG, ex, ex.getMessage());
        KUIUtils.showToastUI(context, errorId);
    }

    /**
     * Bypasses Logger and writes straight to android.util.Log, checking isPrint on every call so
     * later changes to DEBUG take effect.
     */
    public static class Log {

        public static void d(String TAG, String msg, Object... parameter) {
            // Formatting happens only when printing is on, and msg is a String.format pattern, so
            // a literal percent sign must be written as %%.
            if (isPrint())
                android.util.Log.d(TAG, String.format(msg, parameter));
        }

        public static void w(String TAG, String msg, Object... parameter) {
            if (isPrint())
                android.util.Log.w(TAG, String.format(msg, parameter));
        }

        public static void w(String TAG, @NonNull Throwable e) {
            if (isPrint())
                android.util.Log.w(TAG, e);
        }

        public static void e(String TAG, @NonNull Throwable t, String msg,
                             Object... parameter) {
            if (isPrint())
                android.util.Log.e(TAG, String.format(msg, parameter), t);
        }

        public static void e(String TAG, String msg, Object... parameter) {
            if (isPrint())
                android.util.Log.e(TAG, String.format(msg, parameter));
        }

        public static void e(String TAG, @NonNull Throwable e) {
            // The exception's message becomes the log text, and the Throwable is passed as well so
            // its stack trace is printed.
            if (isPrint())
                android.util.Log.e(TAG, e.getMessage(), e);
        }
    }
}
