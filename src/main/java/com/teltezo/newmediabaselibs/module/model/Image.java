/*
 * One picture of an image group, holding only its thumbnail address; GroupImageMediaItem keeps a
 * list of these.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 组图中的一张图片
 */

public class Image implements Serializable {
    /**
     * 缩略图地址
     */
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
