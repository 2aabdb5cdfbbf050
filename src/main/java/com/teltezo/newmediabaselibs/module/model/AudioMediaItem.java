/*
 * Audio content entry: the shared media fields plus the address of the audio to play.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 音频
 */

public class AudioMediaItem extends BaseMediaItem implements Serializable {
    /**
     * 音频播放地址
     */
    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
