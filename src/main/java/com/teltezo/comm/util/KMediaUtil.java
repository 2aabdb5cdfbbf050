/*
 * Starts playback through VideoPlayerActivity, and decodes and transforms bitmaps. Each decoder
 * catches OutOfMemoryError and exceptions and returns null instead. copyImageFile chains the
 * helpers: decodeImageFile loads a downsampled bitmap, getPhotoAngle reads the EXIF rotation, and
 * the upright result is written as JPEG. toGrayscale and resetAlpha draw into a new ARGB_8888
 * bitmap of the same size and leave the input untouched.
 */
package com.teltezo.comm.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.widget.Toast;

import com.teltezo.activity.VideoPlayerActivity;
import com.teltezo.comm.ULogger;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * KMediaUtil.java
 * 媒体辅助：播放音视频、图片解码与处理
 */
public class KMediaUtil {
    /**
     * 解码图片文件时长边的上限，超过时按2的幂缩小
     */
    private static final int MAX_IMAGE_SIDE = 2048;

    /** 播放视频（本地路径或网络地址） */
    public static void playVideo(Context context, String url) {
        VideoPlayerActivity.play(context, url);
    }

    /** 播放音频，同样由VideoPlayerActivity播放；title不为空时先提示 */
    public static void playAudio(Context context, String url, String title) {
        // An empty or missing title skips the toast and plays at once.
        if (!KUtil.isEmptyString(title)) {
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
        }
        VideoPlayerActivity.play(context, url);
    }

    /**
     * 解码图片文件，失败（文件不存在、格式不支持、内存不足）时返回null
     */
    public static Bitmap decodeImageFile(String path) {
        if (KUtil.isEmptyString(path)) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only pass reads the dimensions without allocating pixels. An unreadable or
            // unsupported file leaves them at 0 or below and returns null.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Integer division with doubling samples: a 5000x3000 photo gives 5000 at 1 and 2500
            // at 2, then 1250 at 4. So sample 4 decodes about 1250x750.
            while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds, so this pass decodes real pixels at the
            // chosen sample size.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError err) {
            ULogger.e("decodeImageFile: out of memory, " + path);
        } catch (Exception ex) {
            ULogger.e(ex);
        }
        return null;
    }

    /**
     * 解码图片数据流，失败时返回null，数据流由调用者关闭
     */
    public static Bitmap decodeImageStream(InputStream ins) {
        try {
            // The stream is left open at whatever position the decoder reached.
            return BitmapFactory.decodeStream(ins);
        } catch (OutOfMemoryError err) {
            ULogger.e("decodeImageStream: out of memory");
        } catch (Exception ex) {
            ULogger.e(ex);
        }
        return null;
    }

    /**
     * 解码图片资源，失败时返回null
     */
    public static Bitmap decodeResource(Resources res, int resid) {
        try {
            return BitmapFactory.decodeResource(res, resid);
        } catch (OutOfMemoryError err) {
            ULogger.e("decodeResource: out of memory");
        } catch (Exception ex) {
            ULogger.e(ex);
        }
        return null;
    }

    /** 转为灰度图 */
    public static Bitmap toGrayscale(Bitmap bmp) {
        Bitmap gray = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 reduces each pixel to its luminance while keeping its alpha.
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return gray;
    }

    /** 以透明度alpha(0..255)重画图片 */
    public static Bitmap resetAlpha(Bitmap bmp, int alpha) {
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        // The paint's alpha scales each pixel's own alpha, so pixels that are already translucent
        // become fainter still; 255 draws them unchanged.
        paint.setAlpha(alpha);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return ret;
    }

    /**
     * 照片的旋转角度（EXIF方向）：0、90、180或270，读不到时为0
     */
    public static int getPhotoAngle(String path) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to NORMAL. Every orientation other than the three rotations,
            // such as flips, also yields 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (Exception ex) {
            // An unreadable file makes ExifInterface throw, and the angle stays 0.
            ULogger.e(ex);
        }
        return angle;
    }

    /**
     * 把照片转正（按EXIF方向旋转）后以JPEG保存到dst，成功返回true
     */
    public static boolean copyImageFile(String src, String dst) {
        Bitmap bmp = decodeImageFile(src);
        if (bmp == null) {
            return false;
        }
        boolean ret = false;
        try {
            int angle = getPhotoAngle(src);
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                // createBitmap can return the source itself when nothing changes. Recycling only
                // when a different bitmap came back avoids freeing the one still in use; filter
                // true smooths the rotated pixels.
                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                if (rotated != bmp) {
                    bmp.recycle();
                    bmp = rotated;
                }
            }
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                // Quality 90 on the 0..100 JPEG scale; compress returns false when encoding fails.
                ret = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
        } catch (OutOfMemoryError err) {
            ULogger.e("copyImageFile: out of memory, " + src);
        } catch (Exception ex) {
            ULogger.e(ex);
        } finally {
            // Recycles whichever bitmap is current, the rotated one after a rotation, on every
            // path once the file is written or has failed.
            bmp.recycle();
        }
        return ret;
    }
}
