/*
 * Holds the server base addresses and the default area code and name as shared constants; all are
 * static final strings, so the compiler inlines them into every caller.
 */
package com.teltezo.gytv.util;

/**
 * 服务器地址及默认地区
 */
public class ExConstant {
    /** 网站根地址（H5 页面） */
    public static final String IP = "http://gytv.example";
    /** JSON 接口地址 */
    public static final String MURL = "http://gytv.example/api/";
    /** 表单接口地址，调用处在后面拼 mod=...&act=... */
    public static final String URL = "http://gytv.example/index.php?";

    /** 默认地区：利州区 */
    public static final String AREA_CODE = "510802";
    public static final String AREA_NAME = "利州区";
}
