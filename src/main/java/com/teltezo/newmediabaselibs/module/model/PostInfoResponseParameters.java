/*
 * Reply to a post details request, in which the post's own fields sit at the same level as
 * err_code and the paging fields rather than in the item list. One class carries the id, type,
 * title, detail page address, media file address and ad address, so it covers every post type.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：内容详情响应，内容的字段与响应状态在同一层
 */

public class PostInfoResponseParameters extends BaseResponseParameters<BaseMediaItem> {
    /**
     * Check isError before relying on these fields.
     */
    private int post_id;
    private String post_type;
    private String title;
    private String url;         // 详情页地址
    private String file;        // 音视频播放地址
    private String ad_url;      // 广告链接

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
