/*
 * Base of every request body. mod and act select the server module and action, and app_key is
 * taken from Init when the object is created. Subclasses pass fixed mod and act values to the
 * two-argument constructor and add their own fields.
 */
package com.teltezo.newmediabaselibs.module.model;

import com.teltezo.newmediabaselibs.module.Init;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：请求参数基类，mod表示模块，act表示操作，与app_key一起作为json请求体提交
 */

public class BaseRequestParameters {
    private String mod;
    private String act;
    /**
     * Evaluated in every constructor before its body runs, so Init has to be ready before any
     * request object is built.
     */
    private String app_key = Init.get().getAppKey();

    public BaseRequestParameters() {
    }

    public BaseRequestParameters(String mod) {
        this.mod = mod;
    }

    public BaseRequestParameters(String mod, String act) {
        this.mod = mod;
        this.act = act;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }
}
