/*
 * Operation slot types, each pairing a server type string and a description with a code from 100
 * to 115. The two find methods map a string or a code back to a constant and fall back to NULL.
 */
package com.teltezo.newmediabaselibs.module.model;

/**
 * Software: NewMedia.
 * Detail: 运营位类型
 */

public enum OperationType {
    /**
     * NULL's type is the text "NULL", so find("NULL") returns it. find("null") matches no constant
     * and also ends at NULL.
     */
    NULL("NULL", "NULL", 100),
    ARTICLE("article", "文章", 101),
    AUDIO("audio", "音频", 102),
    VIDEO("video", "视频", 103),
    IMAGES("images", "组图", 104),
    AD("ad", "广告", 105),
    NEWS("news", "资讯", 106),
    LIVE_VIDEO("live_video", "视频直播", 107),
    LIVE_AUDIO("live_audio", "音频直播", 108),
    BREAK_NEWS("break_news", "爆料", 109),
    LINK("link", "url", 110),
    OLINK("olink", "olink", 111),
    ILINK("ilink", "ilink", 112),
    APP("app", "app", 113),
    ACT_SIGN("act_sign", "活动", 114),
    COLUMN_GROUP("column_group", "栏目组", 115),
    ;

    private String type;
    private String description;
    private int typeCode;

    private OperationType(String type, String description, int typeCode) {
        this.type = type;
        this.description = description;
        this.typeCode = typeCode;
    }

    /**
     * Case-sensitive equals scan. A null argument never matches and yields NULL. Example:
     * find("ilink") gives ILINK.
     */
    public static OperationType find(String type) {
        for (OperationType operationType : OperationType.values()) {
            if (operationType.getType().equals(type)) {
                return operationType;
            }
        }

        return NULL;
    }

    public static OperationType find(int code) {
        for (OperationType operationType : OperationType.values()) {
            if (operationType.getTypeCode() == code) {
                return operationType;
            }
        }

        return NULL;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
