/*
 * The tint view is built once in the constructor and starts hidden; the two setters then switch it
 * on and colour it, and nothing else touches it.
 */
package com.peltatix.babyonline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a screen with FLAG_TRANSLUCENT_STATUS (Android 4.4): a view of the
 * status bar's height is laid over the top of the window's decor view.
 */
public class SystemBarTintManager {
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        // The height comes from the system status_bar_height dimen, read once at construction;
        // FrameLayout params carry the TOP gravity that pins the view over the bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Starting hidden means adding the view changes nothing on screen until
        // setStatusBarTintEnabled(true).
        mStatusBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is not found; the view then has height 0 and
        // shows nothing even when enabled.
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }
}
