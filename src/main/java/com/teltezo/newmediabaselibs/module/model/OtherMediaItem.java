/*
 * Fallback media item for post types that have no dedicated class.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 拟接收其他类型
 */

public class OtherMediaItem extends BaseMediaItem implements Serializable {
    /**
     * Marked transient, so Java serialization skips it. getPostInfo stores the raw post JSON here
     * after parsing.
     */
    private transient String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

}
