/*
 * Small file helpers: read an asset or file as text, write text or bytes, read a whole file, take
 * an extension, and delete trees recursively. Errors are swallowed, so reads return what was
 * collected so far or an empty result, and writeFile reports success only as a boolean.
 */
package com.teltezo.comm.util;

import android.content.Context;

import com.teltezo.comm.ULogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * KFileUtil.java
 * 文件相关的常规操作
 */
public class KFileUtil {

    /**
     * 读取AssetFiles中的文本文件
     * @param context 当前上下文
     * @param filepath 文件路径、名称
     * @return 读取到的文本（失败时为已读取的部分，可能为空串）
     */
    public static String readTextAssets(Context context, String filepath) {
        // Bytes are collected here so that a failure partway through still returns the part
        // already read; toString decodes them with the platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream ins = null;

        try {
            ins = context.getAssets().open(filepath);
            BufferedInputStream bis = new BufferedInputStream(ins);
            byte[] data = new byte[1024];
            int len = 0;

            while (true) {
                len = bis.read(data);

                if (-1 == len) {
                    break;
                } else {
                    baos.write(data, 0, len);
                }
            }

            // Closing the buffered stream also closes ins; the catch block closes ins itself only
            // when reading failed.
            bis.close();
        } catch (Exception ex) {
            ULogger.i(ex);
            if (ins != null) {
                try{
                    ins.close();
                }
                catch (Exception exx){
                    ULogger.i(exx);
                }
            }
        }

        return baos.toString();
    }

    /**
     * 读取文本文件
     * @param path  文件路径
     * @return 读取到的文本（失败时为已读取的部分，可能为空串）
     */
    public static String readTextFile(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            FileInputStream fis = new FileInputStream(path);
            byte[] data = new byte[1024];
            int len;
            while (true) {
                len = fis.read(data);
                if (-1 == len) {
                    break;
                } else {
                    baos.write(data, 0, len);
                }
            }

            fis.close();
        } catch (Exception ex) {
        }
        return baos.toString();
    }

    /**
     * 写入文本文件
     * @param path 文件路径
     * @param text 正文文本
     */
    public static void writeTextFile(String path,String text) {
        try {
            // FileWriter replaces any existing content; a failure is ignored without a log entry.
            FileWriter writer = new FileWriter(new File(path));
            writer.write(text);
            writer.close();
        } catch (Exception ex) {
        }
    }

    /**
     * 读取二进制文件（本函数不处理文件太大等情况）
     * @param path 文件路径
     * @return 文件内容，失败时返回空数组
     */
    public static byte[] readFile(String path) {

        byte[] data = null;
        try {
            File file = new File(path);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
            // The array is sized from the file length before reading; for a missing file the
            // stream constructor throws first and an empty array is returned.
            data = new byte[(int) file.length()];
            bis.read(data);
            bis.close();
        } catch (Exception ex) {
            data = new byte[0];
        }

        return data;
    }

    /**
     * 写入二进制文件
     * @param path 文件路径
     * @param data 正文数据
     */
    public static boolean writeFile(String path, byte[] data) {

        boolean ret = false;

        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.close();

            ret = true;
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * 获取文件的扩展名
     * @param path  文件路径
     * @return 扩展名（注意，无扩展名返回空串，而不是null）
     */
    public static String getFileExt(String path) {
        // Uses the last dot, so "a.tar.gz" gives "gz" and "readme" gives "".
        int pos = path.lastIndexOf('.');
        return (-1 != pos) ? path.substring(pos + 1) : "";
    }

    /**
     * 删除文件、目录及其子目录（若为目录的话，先删除其中的文件，再删除本身）
     * @param f 目标文件
     */
    public static void delete(File f) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * 删除文件、目录及其子目录。
     * 绝对路径以exclude开头的文件、目录（及其子项）不会被删除。
     *
     * @param f 目标文件
     * @param exclude 排除目标
     */
    public static void deleteEx(File f, String exclude) {
        // A plain string-prefix test on the absolute path: with exclude "/x/keep", both
        // "/x/keep/a" and "/x/keepsake" are kept, and a directory holding a kept item stays
        // non-empty, so its own delete has no effect.
        if (f.getAbsolutePath().startsWith(exclude)) {
            return;
        }

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File c : files) {
                deleteEx(c, exclude);
            }
        }
        f.delete();
    }

}
