/*
 * Converts between dp and pixels using the display density of the given context's resources.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;

/**
 * description：dp、px 换算工具类
 */
public class KDensityUtils {

    /**
     * dp转px，四舍五入；例如密度3时 20dp 为 60px
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // No rounding is applied, e.g. 45px at density 3 gives 15.0dp.
        return px / density;
    }
}
