/*
 * Maps a character to an uppercase index letter. ASCII letters map directly. CJK ideographs are
 * encoded to GB2312, and the letter comes from the SECTIONS range that the two-byte code falls in.
 * Everything else, including ideographs outside those ranges, yields "#".
 */
package com.teltezo.comm.util;

import java.nio.charset.Charset;

/**
 * KPinYinAlpha.java
 * 汉字拼音首字母：按GB2312一级汉字（按拼音排序）的编码区间查找
 */
public class KPinYinAlpha {
    private static final Charset GB2312 = Charset.forName("GB2312");

    // 各拼音首字母在GB2312一级汉字中的起始编码，最后一项为一级汉字的结束编码（不含）
    private static final int[] SECTIONS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
            0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

    /**
     * 取字符的首字母（大写）：英文字母取其大写，一级汉字取拼音首字母，其他字符为"#"
     */
    public static String char2Alpha(char c) {
        if (c >= 'a' && c <= 'z') {
            return String.valueOf((char) (c - 'a' + 'A'));
        }
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        // Only the basic CJK Unified Ideographs block is looked up; other characters skip straight
        // to "#".
        if (c >= 0x4E00 && c <= 0x9FA5) {
            byte[] bytes = String.valueOf(c).getBytes(GB2312);
            if (bytes.length == 2) {
                // Both bytes are masked to unsigned before being joined into one 16-bit code
                // comparable with SECTIONS.
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < LETTERS.length; i++) {
                    // SECTIONS has one more entry than LETTERS, so SECTIONS[i + 1] stays in range.
                    // A code equal to SECTIONS[1] is below SECTIONS[2] and gives LETTERS[1], 'B'.
                    if (code >= SECTIONS[i] && code < SECTIONS[i + 1]) {
                        return String.valueOf(LETTERS[i]);
                    }
                }
            }
        }
        return "#";
    }
}
