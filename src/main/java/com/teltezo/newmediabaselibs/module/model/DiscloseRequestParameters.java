/*
 * Request parameters that add an int type to the base fields. There is no no-argument constructor,
 * so every instance must name its mod, and type defaults to 0.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详见：爆料请求参数
 */

public class DiscloseRequestParameters extends BaseRequestParameters {
    private int type;

    public DiscloseRequestParameters(String mod) {
        super(mod);
    }

    public DiscloseRequestParameters(String mod, String act) {
        super(mod, act);
    }

    public int getType() {
        return type;
    }

    public DiscloseRequestParameters setType(int type) {
        this.type = type;
        return this;
    }
}
