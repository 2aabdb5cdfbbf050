/*
 * Shared fields of a content entry: id, type string, parent column id, title, thumbnail, detail
 * page address, view count and publish time. Subclasses for audio, video, film, link, image group
 * and ad entries add their own fields, and post_type tells which kind an entry is.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 内容基类，post_type决定具体类型（见MediaItemType）
 */

public class BaseMediaItem implements Serializable {
    private int post_id;        // 内容id
    private String post_type;   // 内容类型
    private int pid;            // 所属栏目id
    private String title;       // 标题
    private String thumb;       // 缩略图
    private String url;         // 详情页地址
    private int scan_count;     // 浏览数
    /**
     * Seconds, so 1700000000 must be multiplied by 1000 before comparing with
     * System.currentTimeMillis().
     */
    private long ptime;         // 发布时间（秒）

    /**
     * Leaves every field at its default, 0 or null.
     */
    public BaseMediaItem() {
    }

    /**
     * Sets only the id and type; the other fields stay 0 or null.
     */
    public BaseMediaItem(int post_id, String post_type) {
        this.post_id = post_id;
        this.post_type = post_type;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScan_count() {
        return scan_count;
    }

    public void setScan_count(int scan_count) {
        this.scan_count = scan_count;
    }

    public long getPtime() {
        return ptime;
    }

    public void setPtime(long ptime) {
        this.ptime = ptime;
    }
}
