/*
 * Returns the screen width and height in pixels, taken from the display metrics of the context's
 * resources.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * description：屏幕尺寸工具类
 */
public class KScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
