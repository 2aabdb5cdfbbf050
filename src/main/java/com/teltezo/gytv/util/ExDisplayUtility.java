/*
 * Converts dip to pixels through one lazily created shared instance, whose density comes from the
 * most recent updateDisplayMetrics call.
 */
package com.teltezo.gytv.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕密度换算；使用前先以当前界面调用 updateDisplayMetrics
 */
public class ExDisplayUtility {
    private static ExDisplayUtility displayUtility;
    private DisplayMetrics displayMetrics;

    private ExDisplayUtility() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized ExDisplayUtility instance() {
        if (displayUtility == null) {
            displayUtility = new ExDisplayUtility();
        }
        return displayUtility;
    }

    public void updateDisplayMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public int dip2px(float dip) {
        // Rounds half up: at density 1.5, 3 dip gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dip * displayMetrics.density + 0.5f);
    }
}
