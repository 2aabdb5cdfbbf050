/*
 * Treats a null collection the same as one with no elements when checking for emptiness.
 */
package com.teltezo.baselibs.utils;

import java.util.Collection;

/**
 * description：校验工具类
 */
public class KValidateUtils {

    /**
     * 集合为null或没有元素
     */
    public static boolean isItemEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
