/*
 * Link content entry: the shared media fields plus an external address to open.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 链接
 */

public class LinkMediaItem extends BaseMediaItem implements Serializable {
    /**
     * 外部链接地址
     */
    private String link_url;

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
