/*
 * Request body for one post's details, sent with module cms and action query_post_info, where
 * post_id and post_type name the post.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：内容详情请求参数
 */

public class PostInfoRequestParameters extends BaseRequestParameters {
    private int post_id;
    private String post_type;

    public PostInfoRequestParameters(int post_id, String post_type) {
        // These values are only defaults; the inherited setMod and setAct can still change them.
        super("cms", "query_post_info");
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
}
