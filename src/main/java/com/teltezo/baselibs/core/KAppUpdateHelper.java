/*
 * Shows a version-update prompt and, when the user confirms, starts a system download of the new
 * file and registers a receiver that waits for that download to finish. Callers get an instance
 * from with(context) and call showUpdateDialog; the OK handler stores the download id and creates
 * the receiver, handing it the current mimeType. Because mimeType is read at click time,
 * setMimeType must be called before the user presses OK. destroy() unregisters the receiver, so
 * the owner should call it when the screen that showed the dialog goes away.
 */
package com.teltezo.baselibs.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltezo.baselibs.R;
import com.teltezo.baselibs.utils.KDensityUtils;
import com.teltezo.baselibs.utils.KScreenUtils;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.baselibs.utils.KUtils;

/**
 * application的更新的处理
 */
public class KAppUpdateHelper {

    /**
     * Stays null until OK is pressed; destroy() relies on that null check to do nothing when no
     * download was started.
     */
    private KDownloadCompleteReceiver mUpdateDownloadCompleteReceiver;
    private Context mContext;
    /**
     * 这时的mimeType 是 DownloadManager.COLUMN_MEDIA_TYPE
     */
    private String mimeType;
    /**
     * Holds the id returned by KUtils.systemDownloadFileDel on the last OK click, and 0 before any
     * click.
     */
    private long updateDownloadId;

    public String getMimeType() {
        return mimeType;
    }

    /**
     * 这时的mimeType是 DownloadManager.COLUMN_MEDIA_TYPE
     *
     * @param mimeType
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    private KAppUpdateHelper(Context context) {
        mContext = context;
    }


    public static KAppUpdateHelper with(Context context) {
        return new KAppUpdateHelper(context);
    }

    /**
     * Uses the application name from KUtils.getAppName as the download title.
     */
    public void showUpdateDialog(String infoString, final String url, final String fileName) {
        showUpdateDialog(infoString, KUtils.getAppName(mContext), url, fileName);
    }

    /**
     * 显示弹出提示框。infoString为提示内容，title为下载标题，url为新的文件下载地址，fileName为下载到本地的文件名
     * @param infoString
     * @param title
     * @param url
     * @param fileName
     */
    public void showUpdateDialog(String infoString, final String title, final String url, final String fileName) {

        View dialogView = KUIUtils.inflate(mContext, R.layout.teltezo_view_version_dialog);

        TextView info = KUIUtils.findViewById(dialogView, R.id.teltezo_layout_version_info);
        // The text is parsed as HTML, so callers can pass markup such as line breaks or bold text
        // rather than plain text.
        info.setText(Html.fromHtml(infoString));

        Button cancelBtn = KUIUtils.findViewById(dialogView, R.id.teltezo_layout_version_cancel);
        Button okBtn = KUIUtils.findViewById(dialogView, R.id.teltezo_layout_version_ok);

        // Declared final so both button listeners can dismiss the same dialog instance.
        final Dialog dialog = (new AlertDialog.Builder(mContext)).create();

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id must be stored before the receiver is built, because the receiver is
                // constructed with it and matches the finished download against it.
                updateDownloadId = KUtils.systemDownloadFileDel(mContext, title, url, fileName);
                // 注册监听
                mUpdateDownloadCompleteReceiver = new KDownloadCompleteReceiver(updateDownloadId);
                mUpdateDownloadCompleteReceiver.setMimeType(mimeType);
                mUpdateDownloadCompleteReceiver.registerReceiver(mContext);
                KUIUtils.dismissDialog(dialog);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KUIUtils.dismissDialog(dialog);
            }
        });

        // The custom view and window size are applied after show(), because an AlertDialog
        // installs its own layout when first shown and would replace content set earlier.
        KUIUtils.showDialog(dialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        int screenWidth = KScreenUtils.getScreenWidth(mContext);
        int padding = KDensityUtils.dp2px(mContext, 20);
        // The width is the screen width minus 20dp, and the height wraps content; for example, a
        // 1080px screen at density 3 gives 1080 - 60 = 1020px.
        window.setLayout(screenWidth - padding, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 注销下载广播
     */
    public void destroy() {
        // Unregisters only if a receiver was created and is still registered, so calling this
        // before any OK click or calling it twice does nothing.
        if (mUpdateDownloadCompleteReceiver != null && mUpdateDownloadCompleteReceiver.isRegister()) {
            mUpdateDownloadCompleteReceiver.unregisterReceiver(mContext);
        }
    }


    public long getUpdateDownloadId() {
        return updateDownloadId;
    }
}
