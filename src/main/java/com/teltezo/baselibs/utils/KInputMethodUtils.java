/*
 * Hides the soft keyboard for whichever view holds focus in an activity, and turns key-listener
 * arguments into one callback that fires when Enter is released.
 */
package com.teltezo.baselibs.utils;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * description：软键盘工具类
 */
public class KInputMethodUtils {

    /**
     * 隐藏当前焦点View的软键盘
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 回车键抬起时回调onSuccess并返回true（事件已处理）；回车按下也返回true，以免重复触发
     */
    public static boolean isEnter(View v, int keyCode, KeyEvent event, KCallback<View> callback) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && callback != null) {
            callback.onSuccess(v);
        }
        return true;
    }
}
