/*
 * One episode of a TV series, with its title and playable file address. It does not extend
 * BaseMediaItem.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 电视剧的一集
 */

public class Teleplay implements Serializable {
    private String title;   // 集名
    private String file;    // 播放地址

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
