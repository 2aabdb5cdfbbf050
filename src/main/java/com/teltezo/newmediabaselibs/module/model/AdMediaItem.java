/*
 * Content entry of the advertisement type, adding only a click-through address to the shared media
 * item fields.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 广告
 */

public class AdMediaItem extends BaseMediaItem implements Serializable {
    /**
     * 广告链接
     */
    private String ad_url;

    public AdMediaItem() {
    }

    /**
     * Sets post_id to 0 and post_type to the type string of MediaItemType.AD.
     */
    public AdMediaItem(String ad_url) {
        super(0, MediaItemType.AD.getType());
        this.ad_url = ad_url;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
