/*
 * Static bitmap helpers: choosing a compress format from a file name, writing a bitmap to a file,
 * registering an image file with the system gallery, and extracting a video thumbnail. Failures in
 * the file steps surface as KSystemException.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description：Bitmap 工具类
 */
public class KBitmapUtils {

    /**
     * 按文件扩展名选择压缩格式，png、webp 以外都按 jpeg
     */
    public static Bitmap.CompressFormat getImageExtension(String fileName) {
        // The comparison ignores case, so "photo.PNG" gives PNG. A name without an extension
        // yields an empty string and falls through to JPEG.
        String extension = FilenameUtils.getExtension(fileName);
        if ("png".equalsIgnoreCase(extension)) {
            return Bitmap.CompressFormat.PNG;
        } else if ("webp".equalsIgnoreCase(extension)) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 把Bitmap按格式写入文件
     */
    public static void insertImage(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws KSystemException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the maximum; the PNG format ignores the quality value.
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            throw new KSystemException("保存图片失败！", e);
        } finally {
            // The stream is closed in finally even after a failed write. An error on close is
            // swallowed so it cannot replace the original exception.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 把图片文件加入系统相册，并通知媒体库扫描
     */
    public static void saveImageToSystemPhoto(Context context, File file) throws KSystemException {
        try {
            // MediaStore stores its own copy of the image under the file's name. The broadcast
            // that follows asks the media scanner to index the original file as well.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            throw new KSystemException("保存到相册失败！", e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 视频文件缩略图，读取失败时为null
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // MINI_KIND requests the smaller of the thumbnail sizes.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
