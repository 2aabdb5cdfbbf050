/*
 * Keeps at most one progress dialog open through a static field: starting a new one closes the
 * previous one, and stopping clears the field, so repeated stops do nothing.
 */
package com.teltezo.gytv.util;

import android.content.Context;

import com.teltezo.gytv.view.ExCustomProgressDialog;

/**
 * 全局的等待框：同一时间只显示一个，startProgressDialog 打开，stopProgressDialog 关闭
 */
public class GytvUtil {
    /**
     * Holds the dialog, and with it its context, until stopProgressDialog runs.
     */
    private static ExCustomProgressDialog progressDialog;

    public static ExCustomProgressDialog createProgressDialog(Context context, String message) {
        return ExCustomProgressDialog.createDialog(context, message);
    }

    public static void startProgressDialog(Context context) {
        // Uses a default loading message.
        startProgressDialog(context, "加载中..");
    }

    /**
     * 先关闭上一个等待框，再为 context 打开一个新的
     */
    public static void startProgressDialog(Context context, String message) {
        stopProgressDialog();
        progressDialog = createProgressDialog(context, message);
        progressDialog.show();
    }

    public static void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
