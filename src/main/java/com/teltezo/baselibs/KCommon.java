/*
 * Holds process-wide settings filled once by init: the application context, the process name, the
 * debug flag and five fixed dp sizes converted to pixels.
 */
package com.teltezo.baselibs;

import android.content.Context;

import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.L;

/**
 * baselibs 全局配置：应用上下文、调试开关和常用的图片尺寸（px）
 */
public class KCommon {

    private static Context mContext;
    private static String mProcessName;
    private static boolean mDebug;

    /**
     * 常用尺寸 dp 转成的 px，init 之后可用
     */
    public static int dp100ToPx, dp200ToPx, dp300ToPx, dp400ToPx, dp500ToPx;

    /**
     * 在Application.onCreate中调用，processName 同时作为日志标签和项目目录名
     */
    public static void init(Context context, String processName, boolean debug) {
        // Keeping the application context instead of the passed one stops this static reference
        // from holding an Activity alive.
        mContext = context.getApplicationContext();
        mProcessName = processName;
        mDebug = debug;
        // L is set up with the same name and flag before the sizes are computed.
        L.init(processName, debug);

        // These fields stay 0, and getContext returns null, until init has run.
        dp100ToPx = KDensityUtils.dp2px(mContext, 100);
        dp200ToPx = KDensityUtils.dp2px(mContext, 200);
        dp300ToPx = KDensityUtils.dp2px(mContext, 300);
        dp400ToPx = KDensityUtils.dp2px(mContext, 400);
        dp500ToPx = KDensityUtils.dp2px(mContext, 500);
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getProcessName() {
        return mProcessName;
    }

    public static boolean isDebug() {
        return mDebug;
    }
}
