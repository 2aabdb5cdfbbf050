/*
 * Image-group entry: image_count is the full number of pictures, while image holds only the Image
 * objects shown in a list, so its size can be smaller than image_count.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;
import java.util.List;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 组图
 */

public class GroupImageMediaItem extends BaseMediaItem implements Serializable {
    /**
     * 图片总数
     */
    private int image_count;
    /**
     * 列表显示用的图片，通常是前三张
     */
    private List<Image> image;

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public List<Image> getImage() {
        return image;
    }

    public void setImage(List<Image> image) {
        this.image = image;
    }
}
