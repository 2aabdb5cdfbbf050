/*
 * Media item for an article post, adding only the HTML body to the base item fields.
 * PostListInfoResponseParameters builds it when post_type is article.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 文章
 */

public class ArticleMediaItem extends BaseMediaItem implements Serializable {
    private String content_html;

    public ArticleMediaItem(int post_id, String post_type) {
        super(post_id, post_type);
    }

    public ArticleMediaItem() {
    }

    public String getContent_html() {
        return content_html;
    }

    public void setContent_html(String content_html) {
        this.content_html = content_html;
    }
}
