/*
 * Static helpers used across the app: emptiness and phone checks, toasts and activity launch,
 * device and version queries, cookie and image cleanup, and turning byte counts, durations,
 * timestamps and alarm repeat days into display text. They keep no state; the only shared data is
 * the weekday name table, which getExDate and showCircleTextView both index with Monday at 0.
 */
package com.teltezo.gytv.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltezo.gytv.bean.ExDate;
import com.teltezo.gytv.net.ExNetwork;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具：判空、提示、日期与时长格式、设备信息
 */
public class ExTools {
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * null、空字符串、空集合和空 Map 都算空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Any other type, including arrays and numbers, is never treated as empty.
        return false;
    }

    /**
     * 字符串不为 null 且去掉空白后不为空
     */
    public static boolean isNotNull(String str) {
        // A whitespace-only string such as "  " counts as empty here, unlike in isEmpty.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 11 位手机号，以 1 开头
     */
    public static boolean isPhoneNum(String phoneNum) {
        // Surrounding spaces are trimmed, and the second digit must be 3 to 9, so a number
        // starting "12" is rejected.
        return phoneNum != null && Pattern.matches("^1[3-9]\\d{9}$", phoneNum.trim());
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAcivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 是否有可用网络
     */
    public static boolean Connectivity(Context context) {
        return ExNetwork.isConnected(context);
    }

    /**
     * 本应用是否在前台
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package is checked, and its importance must
            // be foreground; a merely visible app returns false.
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 设备号：取不到 IMEI 时用 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isNotNull(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null; if both sources fail, the result is an empty string.
        return deviceId == null ? "" : deviceId;
    }

    /**
     * 版本名称，例如 "1.0"
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty string means the version could not be read.
        return "";
    }

    /**
     * 服务器上的版本号大于本应用的 versionCode 时为 true
     */
    public static boolean detectedNewVersion(Context context, int buildNumber) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The comparison is strict, so an equal build number means there is no update.
            return buildNumber > info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getWindowsWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 清除 WebView 的全部 cookie（登录、退出时）
     */
    public static void removeAllCookie(Context context) {
        // CookieSyncManager must exist before sync is called, so it is created first; sync then
        // writes the removal to persistent storage.
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        // Cookies stay accepted after the purge, so a later login can set new ones.
        manager.setAcceptCookie(true);
        manager.removeSessionCookie();
        manager.removeAllCookie();
        syncManager.sync();
    }

    /**
     * 在图片控件换图之前放开原来的图片
     */
    public static void ImageViewReycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Clearing the callback detaches the old drawable from this view before the view lets
            // go of it, so the drawable no longer refers to the view.
            drawable.setCallback(null);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 字节数转兆字节，保留两位小数，例如 1572864 得 "1.50"
     */
    public static String b2m(long size) {
        // Zero gives "0.00"; the divisor is a double, so no integer truncation happens.
        return new DecimalFormat("0.00").format(size / (1024.0 * 1024.0));
    }

    /**
     * 媒体文件的信息：duration（毫秒，字符串）
     */
    public static Map<String, Object> getMediaMetadataInfo(String path) {
        Map<String, Object> meta = new HashMap<String, Object>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The map always holds "duration", set to "0" when the file has no duration or cannot
            // be read.
            meta.put("duration", duration == null ? "0" : duration);
        } catch (Exception e) {
            e.printStackTrace();
            meta.put("duration", "0");
        } finally {
            // Release runs in finally, so the native retriever is freed on both paths; if release
            // itself fails, the failure is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return meta;
    }

    /**
     * 毫秒转中文时长，例如 3723000 得 "1小时2分3秒"
     */
    public static String formatDuring(long mss) {
        long hours = mss / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        // Each unit is taken modulo the next larger one and truncated, so 59999 ms gives 0 minutes
        // 59 seconds and drops the last 999 ms.
        long seconds = (mss % (1000 * 60)) / 1000;
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + seconds + "秒";
        }
        return minutes + "分" + seconds + "秒";
    }

    /**
     * 毫秒转播放进度时间，例如 83000 得 "01:23"，超过一小时为 "01:01:23"
     */
    public static String formatDuring1(long mss) {
        // Milliseconds are truncated to whole seconds before formatting, so 83999 gives "01:23".
        return getDuringTime((int) (mss / 1000));
    }

    /**
     * 秒数转倒计时，例如 83 得 "01:23"，超过一小时为 "01:01:23"
     */
    public static String getDuringTime(int second) {
        int hours = second / 3600;
        int minutes = (second % 3600) / 60;
        int seconds = second % 60;
        if (hours > 0) {
            // Hours are padded to two digits but not capped, so 360000 seconds gives "100:00:00".
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 秒级时间戳转 "yyyy-MM-dd HH:mm"
     */
    public static String formatTimeToString(int time) {
        // time * 1000L widens to long first; multiplying the int by 1000 would overflow for any
        // timestamp past about 2.1 million seconds. Formatting uses the device's default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000L));
    }

    /**
     * 秒级时间戳的字符串转 "yyyy-MM-dd HH:mm"；不是数字时原样返回
     */
    public static String formatTimeToString(String time) {
        // Only plain digits pass, so null, blanks and negative values are returned unchanged.
        if (time != null && time.matches("\\d+")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000L));
        }
        return time;
    }

    /**
     * 把 "H:mm" 的时间放到 date 那一天，例如 "8:30" 和 2016-05-01 得 2016-05-01 08:30
     */
    public static Date setPlayTimeToDate(String playtime, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String[] times = playtime.split(":");
        // playtime must contain a colon with a number on each side; the hour field is 24-hour, so
        // "20:05" is 8:05 in the evening, and seconds and milliseconds are cleared to give an
        // exact minute.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.valueOf(times[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 离 date 相差 day 天的同一时刻，名称为 "MM月dd日 周几"
     */
    public static ExDate getExDate(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls across month and year ends, so one day after January 31 is
        // February 1; the time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        ExDate exDate = new ExDate();
        exDate.setDate(calendar.getTime());
        exDate.setName(new SimpleDateFormat("MM月dd日").format(calendar.getTime()) + " "
                + WEEK_NAMES[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
        return exDate;
    }

    /**
     * date（为 null 时为现在）之前的 count 天，从早到晚排列
     */
    public static ArrayList<ExDate> getLastDateToDate(int count, Date date) {
        if (date == null) {
            date = new Date();
        }
        ArrayList<ExDate> list = new ArrayList<ExDate>();
        // For count 3 the offsets are -3, -2 and -1, so the list ends on the day before date and
        // leaves date itself out; a count of 0 or less gives an empty list.
        for (int i = count; i > 0; i--) {
            list.add(getExDate(date, -i));
        }
        return list;
    }

    /**
     * 闹钟周期的显示文字："0" 为一次，"1,2,3,4,5,6,7" 为每天，其他列出星期，例如 "1,3" 得 "周一 周三"
     */
    public static String showCircleTextView(String circle) {
        // Null and blank values are also treated as a one-time alarm.
        if (!isNotNull(circle) || "0".equals(circle)) {
            return "一次";
        }
        String[] days = circle.split(",");
        // "Every day" is decided by the number of entries alone, not by their values.
        if (days.length == 7) {
            return "每天";
        }
        StringBuilder sb = new StringBuilder();
        for (String day : days) {
            // Each entry must parse as an integer; numbers outside 1 to 7 are skipped, and names
            // keep the input order, so "7,1" lists Sunday before Monday.
            int d = Integer.valueOf(day.trim());
            if (d >= 1 && d <= 7) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(WEEK_NAMES[d - 1]);
            }
        }
        return sb.toString();
    }
}
