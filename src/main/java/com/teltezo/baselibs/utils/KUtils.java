/*
 * Assorted app helpers: URL checks and parameter appending, app name and version lookups, resource
 * URIs, enqueuing a system download, and a double-press exit that keeps the last press time in
 * static state shared by all activities.
 */
package com.teltezo.baselibs.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Subscription;

/**
 * description：常用工具类
 */
public class KUtils {
    private static final String TAG = KUtils.class.getSimpleName();

    /**
     * 两次返回键退出的间隔（毫秒）
     */
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Time of the last hint in milliseconds; it starts at 0, so the first press always shows the
     * hint.
     */
    private static long mExitTime;

    /**
     * 是否为网络地址（http/https）
     */
    public static boolean isHtmlUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * 在url后追加参数：没有“?”时以“?”开始，否则以“&”连接（url已以“?”或“&”结尾时直接追加），值做UTF-8编码；
     * 例如 a/b?x=1 追加 y=2 得 a/b?x=1&y=2
     */
    public static String appendUrlParameter(String url, String key, String value) {
        if (url == null) {
            url = "";
        }
        String encoded = value == null ? "" : value;
        try {
            // UTF-8 is a required charset in Java, so the catch only logs and would leave the raw
            // value; the key is appended without encoding.
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e);
        }
        StringBuilder builder = new StringBuilder(url);
        // E.g. "a/b" plus y=2 gives "a/b?y=2", and "a/b?" gives "a/b?y=2" with no extra separator.
        if (url.indexOf('?') < 0) {
            builder.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            builder.append('&');
        }
        return builder.append(key).append('=').append(encoded).toString();
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // getApplicationLabel returns a CharSequence, which is turned into a String here.
            return String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
            return "";
        }
    }

    /**
     * 应用版本号（versionCode），取不到时为0
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
            return 0;
        }
    }

    /**
     * 服务器版本号大于本地版本号时表示有新版本
     */
    public static boolean detectedNewVersion(Context context, int buildNumber) {
        // When the local version cannot be read it is 0, so any positive build number counts as
        // new.
        return buildNumber > getAppVersionCode(context);
    }

    /**
     * 资源id转为 android.resource:// 地址
     */
    public static String resourceIdToUri(Context context, @DrawableRes int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }

    /**
     * 使用系统下载器下载文件到公共下载目录，同名的旧文件先删除
     *
     * @return 下载任务id
     */
    public static long systemDownloadFileDel(Context context, String title, String url, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File old = new File(dir, fileName);
        // A failed delete is only logged, and the download is still enqueued.
        if (old.exists() && !old.delete()) {
            Log.w(TAG, "delete old file fail : " + old.getAbsolutePath());
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    /**
     * 两次返回键退出：间隔内第二次按下才结束Activity
     */
    public static void doubleExitActivity(Activity activity) {
        // A press more than 2000 ms after the last hint shows the hint and restarts the window; a
        // press within it cancels the hint and finishes the activity, e.g. presses at t and t+1500
        // ms exit, while t and t+2500 ms show the hint twice.
        if (System.currentTimeMillis() - mExitTime > EXIT_INTERVAL) {
            KUIUtils.showToast(activity, "再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            KUIUtils.cancelToast();
            activity.finish();
        }
    }

    public static void unsubscribe(Subscription subscription) {
        // Delegates to KSubscriptionUtils, so both classes apply the same null and state checks.
        KSubscriptionUtils.unsubscribe(subscription);
    }
}
