/*
 * Request parameters for an ad query. The class adds label, cid, limit and client to the shared
 * request base, and most of its setters return this so that a request can be built in one chain.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详见：广告请求参数
 */

public class AdRequestParameters extends BaseRequestParameters {
    /**
     * 表示标识码,表示某一类标记。
     */
    private String label;
    /**
     * 表示广告位标识id,广告位的标识。一般是字符串。
     */
    private String cid;
    /**
     * 表示获取的广告条数上限。
     */
    private int limit;
    /**
     * Starts as "android". setClient returns void, so it can't be used inside a setter chain.
     */
    private String client = "android";

    /**
     * The no-argument form fixes the pair passed up to the base as "ad" and "query". Use the
     * two-argument form for any other pair.
     */
    public AdRequestParameters() {
        super("ad","query");
    }

    public AdRequestParameters(String mod, String act) {
        super(mod, act);
    }

    public int getLimit() {
        return limit;
    }

    public AdRequestParameters setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public AdRequestParameters setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public AdRequestParameters setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
