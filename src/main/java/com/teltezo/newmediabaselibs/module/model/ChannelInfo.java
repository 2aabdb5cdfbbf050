/*
 * Channel record filled from JSON. Gson's SerializedName annotations map the server keys id,
 * logo_normal, live_hls, on_play_id, on_play_title and channel_area onto camel-case fields, while
 * name, introduce and type use their own names as keys. Every field is a String and nothing here
 * converts or checks it, so a missing key leaves null.
 */
package com.teltezo.newmediabaselibs.module.model;

import com.google.gson.annotations.SerializedName;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：频道信息
 */

public class ChannelInfo {
    /**
     * Read from the JSON key id, not channelId. NettvRequestParameters sends this value back under
     * the key chnid.
     */
    @SerializedName("id")
    private String channelId;  // 频道id
    private String name;
    @SerializedName("logo_normal")
    private String logo;
    private String introduce;
    @SerializedName("live_hls")
    private String liveHls;
    /**
     * 正在播放的那个节目的id
     */
    @SerializedName("on_play_id")
    private String onPlayId;
    @SerializedName("on_play_title")
    private String onPlayTitle;

    /**
     * A plain string with no mapping to an enum here, so comparisons must match the server text
     * exactly, including case.
     */
    private String type;
    @SerializedName("channel_area")
    private String channelArea;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLiveHls() {
        return liveHls;
    }

    public void setLiveHls(String liveHls) {
        this.liveHls = liveHls;
    }

    public String getOnPlayId() {
        return onPlayId;
    }

    public void setOnPlayId(String onPlayId) {
        this.onPlayId = onPlayId;
    }

    public String getOnPlayTitle() {
        return onPlayTitle;
    }

    public void setOnPlayTitle(String onPlayTitle) {
        this.onPlayTitle = onPlayTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannelArea() {
        return channelArea;
    }

    public void setChannelArea(String channelArea) {
        this.channelArea = channelArea;
    }
}
