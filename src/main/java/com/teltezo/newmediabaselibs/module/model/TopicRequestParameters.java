/*
 * Request body for the bn module, using action topic_list by default. The other constructor keeps
 * the module and takes a different action. Each setter returns this, so filters and paging can be
 * set in one chain, for example new
 * TopicRequestParameters().setType(3).setPage_index(1).setPage_size(20). Fields that are never set
 * keep 0.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：爆料话题请求参数
 */

public class TopicRequestParameters extends BaseRequestParameters {
    /**
     * 话题类型，例如3为应急信息
     */
    private int type;
    private int query_all;
    private int only_publish;
    private int page_index;
    private int page_size;

    public TopicRequestParameters() {
        super("bn", "topic_list");
    }

    /**
     * Uses the same filter and paging fields for another action of the bn module.
     */
    public TopicRequestParameters(String act) {
        super("bn", act);
    }

    public int getType() {
        return type;
    }

    public TopicRequestParameters setType(int type) {
        this.type = type;
        return this;
    }

    public int getQuery_all() {
        return query_all;
    }

    public TopicRequestParameters setQuery_all(int query_all) {
        this.query_all = query_all;
        return this;
    }

    public int getOnly_publish() {
        return only_publish;
    }

    public TopicRequestParameters setOnly_publish(int only_publish) {
        this.only_publish = only_publish;
        return this;
    }

    public int getPage_index() {
        return page_index;
    }

    public TopicRequestParameters setPage_index(int page_index) {
        this.page_index = page_index;
        return this;
    }

    public int getPage_size() {
        return page_size;
    }

    public TopicRequestParameters setPage_size(int page_size) {
        this.page_size = page_size;
        return this;
    }
}
