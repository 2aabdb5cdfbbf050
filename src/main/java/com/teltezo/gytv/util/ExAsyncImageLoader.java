/*
 * getCacheIamge checks the static soft-reference map first. When saveFile is set, it then checks a
 * file under cacheDir/images named by the URL's hashCode and moves a decoded file into memory.
 * loadDrawable queues a download on ExAsyncPool, and loadImageFromUrl decodes it, writing a PNG
 * copy when saveFile is set. The result is cached and handed to the callback on the main looper.
 * The memory map is shared by every loader instance and guarded by synchronizing on it.
 */
package com.teltezo.gytv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：在 ExAsyncPool 里下载，完成后在主线程回调 ImageCallback.imageLoaded。
 * 图片按地址保存在内存缓存里；saveFile 为 true 时还存到缓存文件夹，下次启动可直接读取
 */
public class ExAsyncImageLoader {

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * SoftReference lets the garbage collector reclaim drawables under memory pressure. The map
     * keeps such entries with a cleared referent, and lookups treat those as misses.
     */
    private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    private Context context;
    private ImageCallback callback;
    private boolean saveFile;
    /**
     * Bound to the main looper, so imageLoaded runs on the UI thread whichever thread created the
     * loader.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ExAsyncImageLoader(Context context, ImageCallback callback, boolean saveFile) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.saveFile = saveFile;
    }

    /**
     * 已缓存的图片，没有时返回 null
     */
    public Drawable getCacheIamge(String imageUrl) {
        synchronized (imageCache) {
            SoftReference<Drawable> ref = imageCache.get(imageUrl);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        // The disk lookup and decode run on the caller's thread, outside the lock.
        if (saveFile) {
            File file = getCacheFile(imageUrl);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A file that cannot be decoded falls through to null.
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    putCache(imageUrl, drawable);
                    return drawable;
                }
            }
        }
        return null;
    }

    /**
     * 后台下载 imageUrl，完成后回调；下载失败时回调的图片为 null
     */
    public void loadDrawable(final String imageUrl) {
        ExAsyncPool.getAsyncPool().addTask(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromUrl(imageUrl);
                // A failed download is not cached, so a later call tries the network again.
                if (drawable != null) {
                    putCache(imageUrl, drawable);
                }
                // The callback is posted even on failure, with a null drawable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoaded(drawable, imageUrl);
                        }
                    }
                });
            }
        });
    }

    private void putCache(String imageUrl, Drawable drawable) {
        synchronized (imageCache) {
            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
        }
    }

    private File getCacheFile(String imageUrl) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the decimal text of hashCode, which may start with a minus sign.
        return new File(dir, String.valueOf(imageUrl.hashCode()));
    }

    private Drawable loadImageFromUrl(String imageUrl) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Allows 10 seconds to connect and 20 seconds per read. A timeout throws and ends in
            // null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            is = conn.getInputStream();
            // decodeStream returns null when the body is not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            if (saveFile) {
                FileOutputStream out = new FileOutputStream(getCacheFile(imageUrl));
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Disconnects only after the stream has been closed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
