/*
 * Builds the app's storage folder paths once, on the first getInstance call. It picks external
 * storage when it is mounted and the app's private files folder otherwise, and creates both
 * folders at that point. Later calls return the same object, so the paths do not follow storage
 * being mounted or removed afterwards.
 */
package com.teltezo.gytv.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用在存储卡上的文件夹：downDir 存放下载的节目，channelDir 存放频道图片；没有存储卡时放在应用目录下
 */
public class ExFileTools {
    private static final String ROOT_NAME = "gytv";
    private static ExFileTools fileTools;

    /** 下载文件夹，以 "/" 结尾 */
    public String downDir;
    /** 频道图片文件夹，以 "/" 结尾 */
    public String channelDir;

    private ExFileTools(Context context) {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_NAME;
        } else {
            root = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + ROOT_NAME;
        }
        downDir = root + File.separator + "down" + File.separator;
        channelDir = root + File.separator + "channel" + File.separator;
        // mkdirs also creates any missing parent folders, and does nothing to a folder that
        // already exists.
        new File(downDir).mkdirs();
        new File(channelDir).mkdirs();
    }

    public static synchronized ExFileTools getInstance(Context context) {
        if (fileTools == null) {
            fileTools = new ExFileTools(context);
        }
        return fileTools;
    }
}
