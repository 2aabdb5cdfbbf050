/*
 * Waits for the system DownloadManager to report the one download whose id it was built with, then
 * opens the downloaded file with an ACTION_VIEW intent. registerReceiver must run first; onReceive
 * ignores other downloads, unregisters on the match, and uses mimeType when set or else the type
 * the download manager recorded.
 */
package com.teltezo.baselibs.core;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * 监听系统下载器某个任务的完成，完成后按 MIME 类型打开下载的文件（如安装更新包）
 */
public class KDownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = KDownloadCompleteReceiver.class.getSimpleName();

    private long mDownloadId;
    /**
     * DownloadManager.COLUMN_MEDIA_TYPE，为空时取下载器记录的类型
     */
    private String mimeType;
    /**
     * Guards unregisterReceiver, since unregistering a receiver that is not registered throws.
     */
    private boolean isRegister;

    public KDownloadCompleteReceiver(long downloadId) {
        mDownloadId = downloadId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public boolean isRegister() {
        return isRegister;
    }

    /**
     * 注册在应用上下文上，注销时也用应用上下文
     */
    public void registerReceiver(Context context) {
        context.getApplicationContext().registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        isRegister = true;
    }

    public void unregisterReceiver(Context context) {
        if (isRegister) {
            context.getApplicationContext().unregisterReceiver(this);
            isRegister = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != mDownloadId) {
            return;
        }
        // 只处理本任务一次
        unregisterReceiver(context);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = downloadManager.getUriForDownloadedFile(id);
        // A null uri means the download did not finish successfully, so there is nothing to open.
        if (uri == null) {
            Log.w(TAG, "download fail : " + id);
            return;
        }
        String type = TextUtils.isEmpty(mimeType) ? downloadManager.getMimeTypeForDownloadedFile(id) : mimeType;
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(uri, type);
        // NEW_TASK is needed to start an activity from a receiver's non-activity context; the read
        // grant lets the viewing app open the content uri.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(open);
        } catch (android.content.ActivityNotFoundException e) {
            // Thrown when no installed app handles the uri and type; it is only logged.
            Log.w(TAG, e);
        }
    }
}
