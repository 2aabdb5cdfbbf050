/*
 * Classifies the device into TV and tablet flags that other code reads statically, and converts dp
 * to pixels and measures views before layout. Both flags stay false until initialize runs.
 */
package com.teltezo.comm.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

/**
 * KScreen.java
 * 屏幕信息：设备类型（手机、平板、电视）及尺寸换算，由UDroidLib.initialize初始化
 */
public class KScreen {

    public static boolean isPad = false;    // 平板（最短边不小于600dp）
    public static boolean isTV = false;     // 电视

    public static void initialize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        isTV = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        // TV is decided first and excludes tablet, so a large television screen never counts as a
        // pad.
        isPad = !isTV && config.smallestScreenWidthDp >= 600;
    }

    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 在布局之前测量View的大小，之后可读取getMeasuredWidth/getMeasuredHeight
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // A view without layout params is measured as full width and wrap-content height.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With an UNSPECIFIED parent spec of size 0, a fixed width becomes EXACTLY that width.
        // MATCH_PARENT and WRAP_CONTENT become UNSPECIFIED, so the content's natural width is
        // measured.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        // A height of 0 or a MATCH_PARENT or WRAP_CONTENT height falls to UNSPECIFIED, giving the
        // content's natural height.
        if (p.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
