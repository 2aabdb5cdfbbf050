/*
 * Shared request parameters that carry a column code and an app build number on top of the base
 * request fields. Both setters return this for chaining.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：通用请求参数
 */

public class AppCommonRequestParameters extends BaseRequestParameters {
    private String column_code;
    private String app_build_number;

    /**
     * Passes no mod or act to the base, unlike the two-argument form.
     */
    public AppCommonRequestParameters() {
    }

    public AppCommonRequestParameters(String mod, String act) {
        super(mod, act);
    }

    public String getColumn_code() {
        return column_code;
    }

    public AppCommonRequestParameters setColumn_code(String column_code) {
        this.column_code = column_code;
        return this;
    }

    public String getApp_build_number() {
        return app_build_number;
    }

    public AppCommonRequestParameters setApp_build_number(String app_build_number) {
        this.app_build_number = app_build_number;
        return this;
    }
}
