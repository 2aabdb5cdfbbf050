/*
 * Reports free space for downloads and formats byte counts for display. The storage check makes
 * the same mounted test as ExFileTools, so it measures the storage that holds those folders.
 */
package com.teltezo.gytv.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 存储空间：下载前检查可用空间
 */
public class ExMemoryStatusUtil {

    /**
     * 下载所在存储（有存储卡时为存储卡，否则为内部存储）的可用字节数
     */
    public static long getAvailableMemorySize() {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = Environment.getDataDirectory().getPath();
        }
        // a folder not made yet has no space of its own: the nearest existing one tells
        File dir = new File(path);
        while (!dir.exists() && dir.getParentFile() != null) {
            dir = dir.getParentFile();
        }
        // getUsableSpace counts only space this app may write to, and returns 0 for a path that
        // does not exist, which is why the loop above walks up first.
        return dir.getUsableSpace();
    }

    /**
     * 字节数转成 KB、MB 或 GB，例如 1536 得 "1.50KB"
     */
    public static String formatKB_MB_GB(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
