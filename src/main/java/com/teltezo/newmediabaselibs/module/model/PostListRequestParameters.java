/*
 * Request parameters for a post list query, and every constructor passes mod "cms" and act
 * "query_post_list". The fields pick the column by id or code and add a flag, a post type, a
 * keyword and paging. The Query constructor copies all of these from a Query in one step.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：内容列表请求参数
 */

public class PostListRequestParameters extends BaseRequestParameters {
    /**
     * Stays 0 unless a constructor or setColumn_id sets it.
     */
    private int column_id;
    private String column_code;
    private String flag;
    private String post_type;
    private String kw;
    /**
     * Both paging values are long and stay 0 until set.
     */
    private long page_index;
    private long page_size;

    public PostListRequestParameters() {
        super("cms", "query_post_list");
    }

    public PostListRequestParameters(int column_id) {
        super("cms", "query_post_list");
        this.column_id = column_id;
    }

    public PostListRequestParameters(int column_id, String column_code) {
        super("cms", "query_post_list");
        this.column_id = column_id;
        this.column_code = column_code;
    }

    /**
     * Calls this() first so mod and act are set before the fields are copied. The page index and
     * size come straight from the query with no bounds check.
     */
    public PostListRequestParameters(Query query) {
        this();
        column_id = query.getIntId();
        column_code = query.getCode();
        flag = query.getFlag();
        post_type = query.getType();
        kw = query.getKeyword();
        page_index = query.getPageIndex();
        page_size = query.getPageSize();
    }

    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public String getColumn_code() {
        return column_code;
    }

    public PostListRequestParameters setColumn_code(String column_code) {
        this.column_code = column_code;
        return this;
    }

    public String getFlag() {
        return flag;
    }

    public PostListRequestParameters setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getKw() {
        return kw;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public long getPage_index() {
        return page_index;
    }

    public void setPage_index(long page_index) {
        this.page_index = page_index;
    }

    public long getPage_size() {
        return page_size;
    }

    /**
     * Unlike setPage_index, this returns this, so it can sit inside a setter chain.
     */
    public PostListRequestParameters setPage_size(long page_size) {
        this.page_size = page_size;
        return this;
    }
}
