/*
 * Holds one broadcast slot of a program on a channel. Gson fills it from server JSON, and ORMLite
 * stores it in tv_program_play_list keyed by playId. The separate date and time strings become a
 * Date only through initDate, run singly or for a whole list through parseDate. Until then getDate
 * returns null. Duration arrives as text and is parsed on demand by the numeric getters.
 */
package com.teltezo.newmediabaselibs.module.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 节目的播出信息模型，映射到数据库表 tv_program_play_list，同时用来接收返回的json节点。<br/>
 * 
 * 主键属性为{@link #playId}。<br/>
 * 
 */
@DatabaseTable(tableName = "tv_program_play_list")
public class ProgramPlayInfo implements Serializable{
    /** 最后一次修改时间 */
    @DatabaseField(columnName = "update_date")
    private Date updateDate;
    /** 播放信息id，主键。使用服务器返回的值 */
    @DatabaseField(id = true, columnName = "play_id")
    @SerializedName("playid")
    private long playId;
    /** 频道id */
    @SerializedName("chnid")
    @DatabaseField(columnName = "channel_id")
    private String channelId;
    /** 节目id */
    @DatabaseField(columnName = "program_id")
    @SerializedName("pgmid")
    private String programId;
    /** 播出状态标识 */
    @SerializedName("on_play")
    @DatabaseField(columnName = "on_play")
    private int onPlay;
    /** 开始播出日期 yyyyMMdd */
    @DatabaseField(columnName = "play_date")
    @SerializedName("playdate")
    private String playDate;
    /** 开始播出时间 HH:mm:ss */
    @DatabaseField(columnName = "play_time")
    @SerializedName("playtime")
    private String playTime;
    /** 可回看标识 */
    @DatabaseField(columnName = "review_able")
    @SerializedName("review_able")
    private int reviewAble;
    /** 可下载标识 */
    @DatabaseField
    private int downable;
    /** 下载地址 */
    @DatabaseField
    private String downurl;
    /** 视频时长 */
    @DatabaseField
    private String duration;

    /** 播出信息名 */
    @DatabaseField
    private String name;
    /** 节目主持人 */
    @DatabaseField
    private String presenters;
    /** 播出链接地址 */
    @DatabaseField
    private String url;

    /** 播出时间，由playDate和playTime解析得到，不入库 */
    private Date date;

    public Date getDate() {
        return date;
    }

    /**
     * No-argument constructor, which ORMLite needs to build objects from table rows.
     */
    public ProgramPlayInfo() {
    }

    /**
     * Calls initDate on each element in order. An empty list does nothing and a null list throws
     * NullPointerException. A parse failure on one element stops the loop, so later elements keep
     * a null date.
     */
    public static void parseDate(List<ProgramPlayInfo> playInfos) {
        for (ProgramPlayInfo playInfo : playInfos) {
            playInfo.initDate();
        }
    }

    public void initDate() {
        // Date and time are joined with no separator, so the pattern is yyyyMMdd directly followed
        // by HH:mm:ss. An 8-digit playDate plus playTime 08:30:00 gives a 16-character string that
        // this pattern reads.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHH:mm:ss");
        // parseDateTime uses the default time zone. It throws IllegalArgumentException when the
        // joined text does not match, for example when either part is null and is joined as the
        // text null.
        DateTime dateTime = formatter
                .parseDateTime(getPlayDate() + getPlayTime());
        // Only the parsed instant is kept; playDate and playTime stay unchanged.
        this.date = dateTime.toDate();
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public long getPlayId() {
        return playId;
    }

    /**
     * Decimal text of the numeric key, for callers that need the id as a string.
     */
    public String getPlayIdString() {
        return String.valueOf(playId);
    }

    public void setPlayId(long playId) {
        this.playId = playId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayDate() {
        return playDate;
    }

    public void setPlayDate(String playDate) {
        this.playDate = playDate;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getPresenters() {
        return presenters;
    }

    public void setPresenters(String presenters) {
        this.presenters = presenters;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownable() {
        return downable;
    }

    public void setDownable(int downable) {
        this.downable = downable;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Parses the duration text on every call. It throws NumberFormatException when the text is
     * null or not a whole number.
     */
    public long getDurationLong() {
        return Long.parseLong(duration);
    }

    /**
     * Same parse as getDurationLong but limited to int range, so text above Integer.MAX_VALUE
     * throws NumberFormatException.
     */
    public int getDurationInt() {
        return Integer.parseInt(duration);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

     /**
      * Returns the raw status flag as received or stored, with no interpretation here.
      */
     public int getOnPlay() {
        return onPlay;
    }
    public void setOnPlay(int onPlay) {
        this.onPlay = onPlay;
    }
 
    public int getReviewAble() {
        return reviewAble;
    }
    public void setReviewAble(int reviewAble) {
        this.reviewAble = reviewAble;
    }
    @Override
    public String toString() {
        // Lists the stored fields plus the parsed date, for logging. reviewAble is not included.
        return "ProgramPlayInfo{" +
                ", updateDate=" + updateDate +
                ", playId='" + playId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", programId='" + programId + '\'' +
                ", name='" + name + '\'' +
                ", playDate='" + playDate + '\'' +
                ", playTime='" + playTime + '\'' +
                ", presenters='" + presenters + '\'' +
                ", url='" + url + '\'' +
                ", downable=" + downable +
                ", downurl='" + downurl + '\'' +
                ", duration='" + duration + '\'' +
                ", onPlay=" + onPlay +
                ", date=" + date +
                '}';
    }
}
