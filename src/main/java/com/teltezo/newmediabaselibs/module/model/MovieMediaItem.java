/*
 * Film content entry: the shared media fields plus the address of the film to play.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 电影（post_type为film）
 */

public class MovieMediaItem extends BaseMediaItem implements Serializable {
    /**
     * 影片播放地址
     */
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
