/*
 * Carries the parameters of one data request: an id with its type, search and paging values, and
 * extra free arguments. The loading and loadedAllItems flags let a paging caller track whether a
 * request is in progress and whether no more pages remain. copy gives a new request with the same
 * identifying values but default paging and state.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 定义数据获取时的条件
 */
public class Query {
    /** 条件，通常是单个id */
    private String id;
    /** 类型，配合id使用 */
    private String type;
    private String keyword;
    /**
     * Paging starts at index 0 with 10 items per page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Default sort key, used unless setOrderBy replaces it.
     */
    private String orderBy = "priority";
    private String flag;
    private String arg1;
    private String code;
    /** 附加参数，具体意义由具体业务确定 */
    private int arg2;

    private boolean loading;
    private boolean loadedAllItems;

    public Query() {
    }

    /**
     * Int ids are stored as decimal text, so getIntId can turn them back.
     */
    public Query(int id, String type) {
        this.id = String.valueOf(id);
        this.type = type;
    }

    public Query(int id) {
        this.id = String.valueOf(id);
    }

    public Query(String id) {
        this.id = id;
    }

    public Query(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Copies only id, type, arg1, code, flag and keyword. In the copy, pageIndex, pageSize,
     * orderBy, arg2 and both state flags are back at their defaults.
     */
    public Query copy() {
        Query q = new Query(id, type);
        q.setArg1(arg1);
        q.setCode(code);
        q.setFlag(flag);
        q.setKeyword(keyword);
        return q;
    }

    public String getId() {
        return id;
    }

    /**
     * Throws NumberFormatException when id is null or not numeric, for example after new Query()
     * or with a text id.
     */
    public int getIntId() {
        return Integer.parseInt(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntId(int id) {
        this.id = String.valueOf(id);
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Query setCode(String code) {
        this.code = code;
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The underscore-named methods here and below are aliases that read and write the same
     * pageIndex and pageSize fields.
     */
    @Deprecated
    public int getPage_index() {
        return pageIndex;
    }

    @Deprecated
    public void setPage_index(int page_index) {
        this.pageIndex = page_index;
    }

    @Deprecated
    public int getPage_size() {
        return pageSize;
    }

    @Deprecated
    public void setPage_size(int page_size) {
        this.pageSize = page_size;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * loading and loadedAllItems are kept separate from the paging values and are not carried over
     * by copy.
     */
    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized boolean isLoadedAllItems() {
        return loadedAllItems;
    }

    public void setLoadedAllItems(boolean loadedAllItems) {
        this.loadedAllItems = loadedAllItems;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }
}
