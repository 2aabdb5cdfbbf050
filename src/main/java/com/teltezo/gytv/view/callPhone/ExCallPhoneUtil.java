/*
 * Shows a confirm dialog with the hotline number read from string resources and, on confirm,
 * passes that number to KUtil.dial; cancelling only closes the dialog.
 */
package com.teltezo.gytv.view.callPhone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.R;

/**
 * 拨打电台热线：先询问，确认后打开拨号界面
 */
public class ExCallPhoneUtil {

    /**
     * Used both to build the dialog and to dial, so it must be able to show a dialog, as an
     * Activity can.
     */
    private Context context;

    public ExCallPhoneUtil(Context context) {
        this.context = context;
    }

    public void callShow() {
        // Read on every call, so the number follows the current resources; it is final so the
        // click listener can use it.
        final String phone = context.getString(R.string.ex_station_phone);
        new AlertDialog.Builder(context)
                .setTitle("拨打热线")
                .setMessage("是否拨打电台热线 " + phone + " ？")
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        KUtil.dial(context, phone);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
