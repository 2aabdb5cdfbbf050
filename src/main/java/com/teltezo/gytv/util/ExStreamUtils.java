/*
 * Drains a stream into memory in 1024-byte reads, then decodes all the bytes at once, so a
 * multi-byte character split across two reads still decodes correctly; an empty stream gives an
 * empty string.
 */
package com.teltezo.gytv.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流的读取
 */
public class ExStreamUtils {

    /**
     * 读完整个流并按 charset 转成字符串；流由调用者关闭
     */
    public static String getContent(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), charset);
    }
}
