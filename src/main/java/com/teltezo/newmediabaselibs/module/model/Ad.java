/*
 * Serializable holder for one advertisement returned by an ad slot: the media address to show and
 * the address to open on click, read and written through plain accessors.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：广告位返回的广告
 */

public class Ad implements Serializable {
    /**
     * 广告内容：图片或视频地址
     */
    private String content;
    /**
     * 点击广告打开的链接
     */
    private String ad_url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
