/*
 * Builds Universal-Image-Loader display options. Each call returns a new options object that
 * caches in memory and on disk and shows the given placeholder resource while loading, for an
 * empty address and on failure. The rounded variant only adds a corner displayer whose radius is
 * in raw pixels.
 */
package com.teltezo.gytv.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal-Image-Loader 的显示参数：加载中、地址为空和加载失败时都显示 defaultImage
 */
public class ExUniversalImageLoaderOptions {
    /** 圆角半径（像素） */
    private static final int CORNER_RADIUS = 20;

    /**
     * 列表图片：内存和磁盘缓存
     */
    public static DisplayImageOptions getListOptions(int defaultImage) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency; considerExifParams
        // makes the loader apply the photo's EXIF rotation.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 圆角图片，例如主播头像
     */
    public static DisplayImageOptions getRoundedOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(CORNER_RADIUS))
                .build();
    }
}
