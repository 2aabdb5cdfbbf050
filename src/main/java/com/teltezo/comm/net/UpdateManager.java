/*
 * Downloads an APK from a URL into a cache file on a background thread and reports progress
 * through a status-bar notification and an ordered broadcast. begin starts the download, and
 * cancel raises a flag that the download loop checks after each chunk arrives. The download thread
 * stores its state in mProgress: 0–100 percent, -100 after a cancel, or -1 after an exception.
 * publishSteps reads that field to choose the notification text and sends it as the KEY_STEP
 * extra. At 100, tapping the notification opens a package-archive view of the file, which is the
 * same intent that installApk starts directly.
 */
package com.teltezo.comm.net;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.util.KConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateManager {
    /**
     * Action and extra keys for the broadcast that publishSteps sends on every progress update.
     */
    public static final String MSG_ACTION = "udroid.update.action";
    public static final String KEY_URL = "udroid.update.url";
    public static final String KEY_APK = "udroid.update.apk";
    public static final String KEY_STEP = "udroid.update.step";
    private Context mContext;
    private NotificationManager mNoti;
    private String mUrl;
    private String mApkFile;
    /**
     * Written by the download thread and read by publishSteps on that same thread.
     */
    private int mProgress;
    /**
     * Atomic because cancel runs on the caller's thread while the download thread polls the flag.
     */
    private AtomicBoolean mCanceled;
    private Class<?> mCls;

    public UpdateManager(Context context, String url, Class<?> cls) {
        mContext = context.getApplicationContext();
        mCls = cls;
        mNoti = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mApkFile = KConst.CACHE_DIR + mContext.getPackageName() + ".apk";
        mUrl = url;
        mCanceled = new AtomicBoolean(false);
    }

    public void cancel() {
        mCanceled.set(true);
    }

    public void begin() {
        // Each call starts another thread, and all of them write the same file and the same
        // progress field.
        new Thread(new FileDownloader()).start();
    }

    private class FileDownloader implements Runnable {
        public void run() {
            ULogger.i("开始下载升级文件：'" + mUrl + "' -> '" + mApkFile + "'");
            mProgress = 0;
            // Posts an initial 0% notification before connecting.
            publishSteps();
            try {
                // 连接到下载服务
                KHttpReq req = new KHttpReq();
                KHttpReq.HttpRsp rsp = req.download(mUrl);
                File file = new File(mApkFile);
                file.getParentFile().mkdirs();
                // Creates the directory if needed and removes any earlier APK so the download
                // starts from an empty file.
                file.delete();
                InputStream ins = rsp.conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte buffer[] = new byte[1024 * 10];
                int recv_cnt = 0;
                int cnt;
                while ((cnt = ins.read(buffer)) > 0) {
                    // The flag is checked after a chunk arrives and before it is written; -100
                    // makes the final publishSteps show the failure text.
                    if (mCanceled.get()) {
                        mProgress = -100;
                        break;
                    }
                    fos.write(buffer, 0, cnt);
                    recv_cnt += cnt;
                    // The multiplication is done in long so large files do not overflow int; for
                    // example, 30,000,000 bytes times 100 is above the int maximum of
                    // 2,147,483,647. With 5120 of 10240 bytes received, the result is 50.
                    int tmp = (int) (((long) recv_cnt * 100) / rsp.contentLength);
                    // Publishes only when the whole percent rises, so at most about a hundred
                    // updates are sent instead of one per chunk.
                    if (tmp > mProgress) {
                        mProgress = tmp;
                        publishSteps();
                    }
                }
                ins.close();
                fos.close();
            } catch (Exception ex) {
                ULogger.e(ex);
                mProgress = -1;
            }
            // The final report: 100 on success, -1 on error, -100 on cancel, or the last percent
            // if the stream ended early.
            publishSteps();
        }
    }

    @SuppressWarnings("deprecation")
    private void publishSteps() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                mContext);
        Intent intent;
        // Only exactly 100 produces the install notification; every other value, including
        // negative ones, shows the download icon.
        if (mProgress == 100) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            builder.setTicker("升级下载");
            builder.setContentText("下载完成，点击安装");
            intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(
                    Uri.parse("file://" + (new File(mApkFile)).toString()),
                    "application/vnd.android.package-archive");
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            if (mProgress >= 0) {
                builder.setTicker("升级下载");
                builder.setContentText("下载升级文件，已完成：" + mProgress + "%");
            } else {
                builder.setTicker("升级失败").setContentText("下载升级文件失败");
            }
            // Outside the completed state, tapping the notification opens the activity class
            // passed to the constructor.
            intent = new Intent(mContext, mCls);
        }
        builder.setProgress(100, mProgress, false);
        PendingIntent pintent = PendingIntent.getActivity(mContext, 0, intent,
                0);
        builder.setContentIntent(pintent);
        builder.setAutoCancel(true);
        // Uses a fixed id, so each update replaces the previous notification instead of adding a
        // new one.
        mNoti.notify(4097, builder.build());

        Intent itt = new Intent();
        itt.setAction(MSG_ACTION);
        itt.putExtra(KEY_URL, mUrl);
        itt.putExtra(KEY_APK, mApkFile);
        itt.putExtra(KEY_STEP, mProgress);
        // Ordered broadcast with no required permission, carrying the URL, file path and current
        // progress.
        mContext.sendOrderedBroadcast(itt, null);
    }

    /**
     * Does nothing if the file does not exist.
     */
    public static void installApk(Context context, String apkpath) {
        File apkfile = new File(apkpath);
        if (apkfile.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(
                    Uri.parse("file://" + apkfile.toString()),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
