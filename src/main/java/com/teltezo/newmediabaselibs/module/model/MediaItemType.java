/*
 * Known post types, each with a server type string, a description and a numeric code from 100 to
 * 109. The find methods map either key back to a constant, and the notType helpers raise
 * KSystemException for unsupported types.
 */
package com.teltezo.newmediabaselibs.module.model;

import com.teltezo.baselibs.utils.KSystemException;

/**
 * 项目：NewMediaBaseLibs.
 * 详述：已知类型
 */

public enum MediaItemType {
    NULL("null", "不支持类型", 100),
    ARTICLE("article", "文章", 101),
    AUDIO("audio", "音频", 102),
    VIDEO("video", "视频", 103),
    IMAGES("images", "组图", 104),
    AD("ad", "广告", 105),
    TELEPLAY("teleplay", "电视剧", 106),
    MOVIE("film", "电影", 107),
    LINK("link", "链接", 108),
    SURVEY("survey", "问卷调查", 109),
    ;

    private String type;
    private String description;
    private int typeCode;

    private MediaItemType(String type, String description, int typeCode) {
        this.type = type;
        this.description = description;
        this.typeCode = typeCode;
    }

    /**
     * Linear scan that compares each type string using equals. An unknown or null argument falls
     * through to NULL instead of throwing. Example: find("film") gives MOVIE.
     */
    public static MediaItemType find(String type) {
        for (MediaItemType contentType : MediaItemType.values()) {
            if (contentType.getType().equals(type)) {
                return contentType;
            }
        }

        return NULL;
    }

    /**
     * The same scan by code: find(107) gives MOVIE, and find(0) gives NULL.
     */
    public static MediaItemType find(int typeCode) {
        for (MediaItemType contentType : values()) {
            if (contentType.getTypeCode() == typeCode) {
                return contentType;
            }
        }

        return NULL;
    }

    /**
     * Each notType overload always throws, so none of them returns normally.
     */
    public static void notType() throws KSystemException {
        throw new KSystemException("不支持类型");
    }

    public static void notType(String type) throws KSystemException {
        throw new KSystemException("不支持类型:" + type);
    }

    public static void notType(int type) throws KSystemException {
        throw new KSystemException("不支持类型:" + type);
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
