/*
 * Request parameters for a column list query by parent id and parent code. The shorter
 * constructors delegate to the four-argument one with mod fixed to "cms".
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详见：栏目请求参数
 */

public class ColumnRequestParameters extends BaseRequestParameters {
    private int pid;
    private String pcode;

    /**
     * Passes only mod "cms" to the base, leaving act and pcode unset; pid stays 0.
     */
    public ColumnRequestParameters() {
        super("cms");
    }

    public ColumnRequestParameters(String mod, String act, int pid, String pcode) {
        super(mod, act);
        this.pid = pid;
        this.pcode = pcode;
    }

    /**
     * Example: (5, "a") becomes mod "cms", act "query_column_list", pid 5, pcode "a".
     */
    public ColumnRequestParameters(int pid, String pcode) {
        this("cms", "query_column_list", pid, pcode);
    }

    public ColumnRequestParameters(String act, int pid, String pcode) {
        this("cms", act, pid, pcode);
    }

    public int getPid() {
        return pid;
    }

    public ColumnRequestParameters setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public String getPcode() {
        return pcode;
    }

    public ColumnRequestParameters setPcode(String pcode) {
        this.pcode = pcode;
        return this;
    }
}
