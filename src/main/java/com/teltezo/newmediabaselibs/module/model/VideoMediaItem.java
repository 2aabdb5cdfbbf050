/*
 * Video content entry: the shared media fields plus the address of the video to play.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 视频
 */

public class VideoMediaItem extends BaseMediaItem implements Serializable {
    /**
     * 视频播放地址
     */
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
