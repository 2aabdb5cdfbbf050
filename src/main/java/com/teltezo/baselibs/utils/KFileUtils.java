/*
 * Static file helpers for external storage and the app cache directories. The directory and file
 * creators make missing parents first and throw KSystemException on failure. The cache and
 * image-directory helpers need the context and process name from KCommon, so KCommon must be set
 * up before they are called.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.teltezo.baselibs.KCommon;

import java.io.File;
import java.io.IOException;

/**
 * description：文件操作工具类
 */
public class KFileUtils {

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 目录不存在时创建
     */
    public static File createDirectory(File dir) throws KSystemException {
        // mkdirs creates missing parents too; a path that already exists is returned unchanged.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new KSystemException("创建目录失败：" + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * 应用缓存目录下的子目录（优先SD卡上的 Android/data/包名/cache）
     */
    public static File createCacheSDAndroidDirectory(String name) throws KSystemException {
        Context context = KCommon.getContext();
        if (context == null) {
            throw new KSystemException("KCommon 未初始化");
        }
        // getExternalCacheDir can return null even with storage mounted, so the internal cache dir
        // is the fallback in both cases.
        File cache = null;
        if (isSDCardMounted()) {
            cache = context.getExternalCacheDir();
        }
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return createDirectory(new File(cache, name));
    }

    /**
     * 项目在SD卡上的图片目录：SD卡/项目名/image
     */
    public static File getProjectImageDirectory() throws KSystemException {
        if (!isSDCardMounted()) {
            throw new KSystemException("SD卡不可用！");
        }
        String project = KCommon.getProcessName();
        if (TextUtils.isEmpty(project)) {
            throw new KSystemException("KCommon 未初始化");
        }
        // The process name becomes the top folder, giving a path of SD card, then process name,
        // then image.
        File dir = new File(Environment.getExternalStorageDirectory(), project + File.separator + "image");
        return createDirectory(dir);
    }

    /**
     * 在目录下创建文件，已存在时直接返回
     */
    public static File createFile(File dir, String fileName) throws KSystemException {
        createDirectory(dir);
        File file = new File(dir, fileName);
        try {
            // An existing file is kept as it is, not truncated.
            if (!file.exists() && !file.createNewFile()) {
                throw new KSystemException("创建文件失败：" + file.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new KSystemException("创建文件失败：" + file.getAbsolutePath(), e);
        }
        return file;
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    public static void cleanPath(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error, in which case nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied first because File.delete cannot remove a non-empty
                // directory. Delete results are not checked, so entries that cannot be deleted
                // stay without notice.
                cleanPath(file);
            }
            file.delete();
        }
    }
}
