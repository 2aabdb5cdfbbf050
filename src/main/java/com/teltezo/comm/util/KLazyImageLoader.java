/*
 * Loads images into ImageViews off the UI thread, from the network through a disk cache, from
 * assets, or from local files. begin starts one loader thread that reads the cache table and then
 * runs a Looper. setImageLazily queues a task and posts a message, handleMessage runs execTask on
 * that thread, and the bitmap is posted back to the UI thread. A synchronized url-to-CacheItem map
 * is shared by that thread and static callers, and it is saved after each download and when
 * terminate stops the Looper.
 */
package com.teltezo.comm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * KLazyImageLoader.java
 */
public class KLazyImageLoader
        extends Thread
        implements Handler.Callback {

    /**
     * *通用消息定义*
     */
    public static final int WHAT_LOAD_IMAGE = 16;

    /**
     * Chooses how task.url is read: as a web URL, as an asset path opened through the context, or
     * as a local file path.
     */
    public static final int MODE_INET = 0;
    public static final int MODE_ASSET = 1;
    public static final int MODE_SDCARD = 2;

    /**
     * 管理器单例
     */
    private static KLazyImageLoader _instance = null;

    /**
     * 静态方法
     */
    public static void begin(Context context) {
        // Only the first call takes effect; the cache paths are set before start so that run can
        // read the table, and doubled slashes from joining the parts are collapsed.
        if (_instance == null) {
            _instance = new KLazyImageLoader(context);

            mCacheDir  = KStorage.getAndroidDataPath() + "/" + context.getPackageName() + "/cache/";
            mCacheDir = mCacheDir.replaceAll("//","/");
            mCacheTableFile = mCacheDir + "imgcache.table";


            _instance.start();
        }
    }

    public static void terminate() {
        if (_instance != null) {
            try {
                // Quitting the Looper makes loop() return in run, which then saves the cache table
                // before the thread ends.
                _instance.mHandler.getLooper().quit();
            } catch (Exception ex) {
                try {
                    interrupted();
                } catch (Exception ex2) {
                }
                ULogger.e(ex);
            }
            _instance = null;
        }
    }

    public static void setRemoteHost(String host){
        mRemoteHost = host;
    }

    private static String mRemoteHost = null;

    private static String toRemoteUrl(String url){
        return (mRemoteHost != null) ? KNetUtil.tweakURL(url, mRemoteHost) :  url;
    }

    private static String toLoopbackUrl(String url){
        return (mRemoteHost != null) ? KNetUtil.tweakURL(url, "127.0.0.1") :  url;
    }


    public static int setImageLazily(ImageView imgView, String url) {
        return setImageLazily(imgView, url, MODE_INET, false, -1);
    }

    public static int setImageLazily(ImageView imgView, String url, int mode, boolean gray) {
        return setImageLazily(imgView, url, mode, gray, -1);
    }

    public static int setImageLazily(ImageView imgView, String url, int mode, boolean gray, int alpha) {
        // Returns 0 without queueing when the loader isn't started or url is empty; real task ids
        // start at 1.
        if ((_instance == null) || (KUtil.isEmptyString(url))) {
            return 0;
        }

        url = toLoopbackUrl(url);

        ImageLoadTask task = new ImageLoadTask();
        task.tid = _instance.mTaskIDSeed++;
        task.mImage = new WeakReference<ImageView>(imgView);
        task.url = url;
        task.mode = mode;
        task.gray = gray;
        task.alpha = alpha;
        // mHandler is set on the loader thread only after the cache table is read, so a call made
        // before that returns an id but queues nothing.
        if (_instance.mHandler != null) {
            // The task joins mTasks before its message is sent, so execTask can see newer tasks
            // for the same view.
            _instance.mTasks.add(task);
            _instance.mHandler.sendMessage(_instance.mHandler.obtainMessage(WHAT_LOAD_IMAGE, task));
        }

        return task.tid;

    }


    public static int setImageLazily(ImageView imgView, String url, int mode, boolean gray, int alpha, boolean isRound) {
        if ((_instance == null) || (KUtil.isEmptyString(url))) {
            return 0;
        }

        url = toLoopbackUrl(url);

        ImageLoadTask task = new ImageLoadTask();
        task.tid = _instance.mTaskIDSeed++;
        task.mImage = new WeakReference<ImageView>(imgView);
        task.url = url;
        task.mode = mode;
        task.gray = gray;
        task.alpha = alpha;
        task.round = isRound;

        if (_instance.mHandler != null) {
            _instance.mTasks.add(task);
            _instance.mHandler.sendMessage(_instance.mHandler.obtainMessage(WHAT_LOAD_IMAGE, task));
        }

        return task.tid;

    }



    /**
     * The url must already be in the cache; it is looked up in the same loopback form that is used
     * as the key.
     */
    public static String getCachedPath(String url) {
        return mCaches.get(toLoopbackUrl(url)).lpath;
    }

    public static void clearCache() {
        mCaches.clear();
    }

    private static Map<String,CacheItem> mCaches = Collections.synchronizedMap(new HashMap<String,CacheItem>());
    private static String mCacheDir;
    private static String mCacheTableFile;

    /**
     * One cache table entry: url, local file path, rtime holding the response's lastModified
     * value, utime holding the last request time in milliseconds, and usage counting requests.
     * bitmap is filled only on request and is never written to the table.
     */
    public static class CacheItem {
        public String url = "";
        public String lpath = "";
        public long rtime = 0;
        public long utime = 0;
        public int usage = 0;

        public Bitmap bitmap = null;

        /**
         * Expects exactly five ;-separated fields as written by build, such as "<base64
         * url>;/path/1.png;0;0;1"; any other count or a parse error yields null.
         */
        public static CacheItem parse(String line) {
            CacheItem item = null;
            try {
                String[] fields = line.trim().split(";");
                if (fields.length == 5) {
                    item = new CacheItem();
                    item.url = KUtil.base64Decode(fields[0]);
                    item.lpath = fields[1];
                    item.rtime = KUtil.parseLong(fields[2]);
                    item.utime = KUtil.parseLong(fields[3]);
                    item.usage = KUtil.parseInt(fields[4]);
                }
            } catch (Exception ex) {
            }
            return item;
        }

        public StringBuilder build(StringBuilder sb) {
            if (sb == null) {
                sb = new StringBuilder();
            }
            // The url is Base64-encoded because URLs may contain ';', which the Base64 alphabet
            // lacks, so the fields split cleanly.
            sb.append(KUtil.base64Encode(url)).append(";");
            sb.append(lpath).append(";");
            sb.append(rtime).append(";");
            sb.append(utime).append(";");
            sb.append(usage);
            return sb;
        }
    }

    public static void rwCaches(boolean read) {
        boolean externalStorageWriteable =  KStorage.isExternalStorageWriteable();

        try {
            if(externalStorageWriteable){
                if (read) {
                    mCaches.clear();
                    // readFile returns an empty array on failure, so a missing table just leaves
                    // the cache empty.
                    String[] lines = (new String(KFileUtil.readFile(mCacheTableFile))).split("\n");
                    CacheItem item;
                    for (String line : lines) {
                        // Lines of 10 characters or fewer, such as the empty piece after a
                        // trailing newline, are skipped.
                        if (line.length() > 10) {
                            item = CacheItem.parse(line);
                            if (item != null) {
                                mCaches.put(item.url, item);
                            }
                        }
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (CacheItem item : mCaches.values()) {
                        item.build(sb).append("\n");
                    }
                    // Rewrites the whole table each time, one entry per line, encoded with the
                    // default charset.
                    KFileUtil.writeFile(mCacheTableFile, sb.toString().getBytes());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 实例变量
     */
    private KLazyImageLoader(Context context) {
        mContext = context;
        mTasks = Collections.synchronizedList(new ArrayList<ImageLoadTask>());
    }

    private Context mContext;
    private Handler mHandler = null;
    private List<ImageLoadTask> mTasks;
    private int mTaskIDSeed = 1;

    @Override
    public void run() {
        ULogger.i("KLazyImageLoader running ...");
        //加载历史缓存图片信息
        rwCaches(true);
        // The table is read before the Looper is prepared, so no message is handled until loading
        // finishes.
        Looper.prepare();
        mHandler = new Handler(this);
        Looper.loop();
        //保存历史缓存图片信息
        rwCaches(false);
        ULogger.i("JRLazyImageLoader terminated.");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_LOAD_IMAGE:
                execTask((ImageLoadTask) msg.obj);
                break;
        }
        return false;
    }

    /**
     * 加载图片的后台方法
     */
    protected void execTask(ImageLoadTask task) {

        Bitmap bitmap = null;

        // Locks the list so that the removal and the scan see one consistent state while UI
        // threads may be adding tasks.
        synchronized (mTasks) {
            mTasks.remove(task);

            //同一ImageView还有后续任务时，跳过本任务
            for (int i = 0; i < mTasks.size(); ++i) {
                // Only the newest request for a view is decoded: with tasks 5 and 7 queued for one
                // view, task 5 finds 7 and returns. Tasks whose views were both collected also
                // match, since both read null.
                if (mTasks.get(i).mImage.get() == task.mImage.get()) {
                    return;
                }
            }
        }

        try {
            if (task.mode == MODE_INET) {
                // Without writable storage nothing is cached, and the stream is decoded straight
                // from the response.
                if(! KStorage.isExternalStorageWriteable()){
                    //如果存储不可写,则直接从网络读取图片
                    KHttpReq client = new KHttpReq();
                    KHttpReq.HttpRsp rsp = client.download(task.url);
                    if (rsp.isOK()) {
                        InputStream ins = rsp.conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(ins);
                        if (task.round) {
                            bitmap = KUtil.toRoundBitmap(bitmap);
                        }
                        ins.close();
                    }
                }else{
                    //根据url下载图片在手机存储
                    CacheItem item = downImage(toLoopbackUrl(task.url),null,false);
                    if (item != null){
                        //从本地文件解码图片到bitmap
                        bitmap = KMediaUtil.decodeImageFile(item.lpath);
                        if (task.round) {
                            bitmap = KUtil.toRoundBitmap(bitmap);
                        }
                    }
                }

            } else if (task.mode == MODE_ASSET) {
                InputStream ins = mContext.getAssets().open(task.url);
                bitmap = KMediaUtil.decodeImageStream(ins);
                if (task.round) {
                    bitmap = KUtil.toRoundBitmap(bitmap);
                }
                ins.close();

            } else if (task.mode == MODE_SDCARD) {
                bitmap = KMediaUtil.decodeImageFile(task.url);
                if (task.round) {
                    bitmap = KUtil.toRoundBitmap(bitmap);
                }
            }
        } catch (Exception ex) {
            ULogger.e(ex);
        }

        if (bitmap != null) {
            if (task.mImage != null) {
                // Grayscale takes precedence: alpha is applied only when gray is false and the
                // value lies strictly between 0 and 255, so the default -1 and the value 255 leave
                // the bitmap as is.
                if(task.gray){
                    bitmap = KMediaUtil.toGrayscale(bitmap);
                }else{
                    if(task.alpha>0 && task.alpha<255){
                        bitmap = KMediaUtil.resetAlpha(bitmap,task.alpha);
                    }
                }

                ImageView imageView = task.mImage.get();
                if(imageView != null){
                    // Views must be updated on the UI thread; an Activity context uses
                    // runOnUiThread, and any other context posts to the view.
                    if(imageView.getContext() instanceof Activity){
                        ((Activity)imageView.getContext()).runOnUiThread(new ShowImageTask(task.mImage, bitmap));
                    }else{
                        imageView.post(new ShowImageTask(task.mImage, bitmap));
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread; after setting the bitmap it runs the view's tag when that tag is a
     * Runnable, so a caller can use the tag as a completion callback.
     */
    private class ShowImageTask implements Runnable {
        public ShowImageTask(WeakReference<ImageView> image, Bitmap bitmap) {
            mImage = image;
            mBitmap = bitmap;
        }

        private WeakReference<ImageView> mImage;

        private Bitmap mBitmap;

        @Override
        public void run() {
            if (mImage != null) {
                if (mBitmap != null) {
                    ImageView imageView = mImage.get();
                    if(imageView != null){
                        mImage.get().setImageBitmap(mBitmap);
                        Object tag = imageView.getTag();
                        if (tag != null && tag instanceof Runnable) {
                            ((Runnable) tag).run();
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets or refreshes the cached copy of url, which must be in loopback form because it is the
     * map key. Each call bumps utime and usage, a non-empty localfile fixes the target path, and
     * bmpdata asks for a decoded bitmap in item.bitmap. A new item enters mCaches only after a
     * successful write to disk.
     */
    public static CacheItem downImage(String url, String localfile, boolean bmpdata) {
        CacheItem item = mCaches.get(url);
        if (item == null) {
            item = new CacheItem();
        }
        // Cleared so that a bitmap from an earlier call is never returned; it is refilled only
        // when bmpdata is true.
        item.bitmap = null;
        item.url = url;
        if (!KUtil.isEmptyString(localfile)) {
            item.lpath = localfile;
        }

        item.utime = System.currentTimeMillis();
        item.usage++;

        Calendar calendar = Calendar.getInstance();

        if (KStorage.isExternalStorageWriteable()) {
            if (KUtil.isEmptyString(item.lpath)) {
                StringBuilder sb = new StringBuilder();

                sb.append(mCacheDir);
                // Files go in year/month subdirectories; Calendar.MONTH counts from 0, hence the
                // +1, so month index 2 gives "03/".
                String subdir = String.format(Locale.ENGLISH, "%04d/%02d/", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                sb.append(subdir);
                File dir = new File(sb.toString());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name is the current time in milliseconds plus the url's extension, kept only
                // when it is under 6 characters including the dot and has no '?': ".png" is kept,
                // ".jpeg?w=1" is dropped.
                sb.append(calendar.getTimeInMillis());
                int pos = item.url.lastIndexOf(".");
                if (-1 != pos) {
                    String ext = item.url.substring(pos);
                    if (ext.length() < 6 && ext.indexOf('?') == -1) {
                        sb.append(ext);
                    }
                }
                item.lpath = sb.toString();
            }
        }

        File file = new File(item.lpath);

        KHttpReq client = new KHttpReq();
        // The stored rtime goes with the request only while the local file exists; otherwise 0 is
        // passed.
        KHttpReq.HttpRsp rsp = client.download(toRemoteUrl(item.url), file.exists() ? item.rtime : 0);
        if (rsp != null && (rsp.isModified(item.rtime) || rsp.isOK() || !file.exists())) {
            if(KStorage.isExternalStorageWriteable()){
                // The file is written only when it is missing or the response reports a change
                // against rtime, so an OK response for an unchanged existing file keeps the old
                // file.
                if (!file.exists() || rsp.isModified(item.rtime)) {
                    ULogger.d("To getImage: " + url + "\n ->" + item.lpath);

                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(item.lpath);
                        InputStream ins = rsp.conn.getInputStream();
                        byte[] buffer = new byte[10240];
                        int cnt = 0;
                        while (true) {
                            cnt = ins.read(buffer);
                            if (cnt <= 0) {
                                break;
                            } else {
                                fos.write(buffer, 0, cnt);
                            }
                        }
                        fos.close();
                        ins.close();

                        // rtime, the map entry and the table file are updated only after a full
                        // copy; an error leaves them untouched.
                        item.rtime = rsp.lastModified;
                        mCaches.put(item.url, item);

                        rwCaches(false);
                    } catch (Exception ex) {
                        ULogger.i(ex);
                    } finally {
                        rsp.close();
                    }
                }
            }else{
                // Without writable storage the response is decoded straight into item.bitmap, and
                // only when bmpdata is true.
                if(bmpdata){
                    try {
                        item.bitmap = KMediaUtil.decodeImageStream(rsp.conn.getInputStream());
                    } catch (Exception ex) {
                        ULogger.i(ex);
                    } finally {
                        rsp.close();
                    }
                }
            }
        }

        // Covers a file that needed no download as well as one just written; exists is checked
        // again on the file system at this point.
        if (KStorage.isExternalStorageWriteable()) {
            //如果存储可写,bmpdata为true,并且文件已经存在,那么就获取文件的bitmap
            if (bmpdata && (item.bitmap == null) && file.exists()) {
                item.bitmap = KMediaUtil.decodeImageFile(item.lpath);
            }
        }

        return item;
    }

    static private class ImageLoadTask {
        int tid;
        String url;
        int mode = MODE_INET;
        boolean gray = false;
        int alpha = -1;
        boolean round = false;
        WeakReference<ImageView> mImage;
    }

}
