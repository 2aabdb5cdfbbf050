/*
 * Request parameters for a program schedule query. They carry a type, a channel id sent under the
 * key chnid, and a date string, all set through chaining setters.
 */
package com.teltezo.newmediabaselibs.module.model;

import com.google.gson.annotations.SerializedName;

/**
 * 项目：NewMediaBaseLibs.
 * 详述：节目单请求参数
 */

public class NettvRequestParameters extends BaseRequestParameters {
    private String type;
    /**
     * 频道id {@link ChannelInfo#channelId}
     */
    @SerializedName("chnid")
    private String channelId;
    /**
     * Free text with no format check here; whatever the caller passes is sent as given.
     */
    private String date;

    public NettvRequestParameters() {
        super();
    }

    public NettvRequestParameters(String mod, String act, String type) {
        super(mod, act);
        this.type = type;
    }

    /**
     * Fixes mod to "nettv". Example: ("list", "a") yields mod "nettv", act "list", type "a".
     */
    public NettvRequestParameters(String act, String type) {
        this("nettv", act, type);
    }

    public String getType() {
        return type;
    }

    public NettvRequestParameters setType(String type) {
        this.type = type;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public NettvRequestParameters setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getDate() {
        return date;
    }

    public NettvRequestParameters setDate(String date) {
        this.date = date;
        return this;
    }

    public static enum ChannelType {
        TV, RADIO;
    }
}
