/*
 * Holds process-wide constants and mutable static settings: notification IDs, runtime values
 * captured when the class loads, and app-level fields that stay empty or null until the app
 * assigns them.
 */
package com.teltezo.comm.util;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * KConst.java
 * 常用常量
 * 关于LOCALE、CACHE_DIR等，仅供适用程序使用（支持库本身无权修改）
 */
public class KConst {

    /**
     * 通知消息ID常量
     */
    public final static int NOTIFY_ID = 1024 * 4;           //通用事件通知消息ID
    public final static int NOTIFY_ID_UPDATE = 1024 * 4 + 1; //程序更新消息ID

    /**
     * 运行环境参数
     */
    public static int ANDROID_VERSION = Build.VERSION.SDK_INT;              //版本号
    public static Locale LOCALE = Locale.getDefault();                      //当前语言
    /**
     * Built with the LOCALE value read at class load, so assigning LOCALE later doesn't change
     * this formatter.
     */
    public static SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", LOCALE);  //日期格式对象（线程不安全）

    /**
     * 应用环境参数（注意：仅供使用该支持库的程序使用，支持库本身不会修改它们）
     */
    public static String CACHE_DIR = "";                                //数据缓存目录
    public static Context APP_CONTEXT = null;                           //应用程序上下文
    public static String DEVID = "";                                    //设备ID

}
