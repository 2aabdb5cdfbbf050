/*
 * Carries what a web page passes when it calls a native feature: either an id and type pair or a
 * raw JSON string, depending on which constructor is used. Fields the chosen constructor does not
 * set stay null.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：h5页面调用本地功能时传递的参数，id和type对应业务id和业务类型，json为页面传来的内容
 */

public class Html5InvokeParameters {
    private String id;
    private String type;
    private String json;

    public Html5InvokeParameters() {
    }

    public Html5InvokeParameters(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public Html5InvokeParameters(String json) {
        this.json = json;
    }

    public String getId() {
        return id;
    }

    /**
     * id不是整数时抛出NumberFormatException
     */
    public int getIntId() {
        // Id "42" gives 42. A null id also throws NumberFormatException.
        return Integer.parseInt(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
