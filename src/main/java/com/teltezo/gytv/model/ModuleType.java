/*
 * Deprecated mapping between the portal's module type strings and display descriptions, with NULL
 * as the fallback that find returns.
 */
package com.teltezo.gytv.model;

/**
 * 模块类型
 */
@Deprecated
public enum ModuleType {
	NULL("NULL", "NULL"),
	ARTICLE("article", "文章"),
	AUDIO("audio", "音频"),
	VIDEO("video", "视频"),
	IMAGES("images", "组图"),
	AD("ad", "广告"),
	SURVEY("survey", "问卷调查"),
	NEWS("news", "资讯"),
	LIVE_VIDEO("live_video", "视频直播"),
	LIVE_AUDIO("live_audio", "音频直播"),
	BREAK_NEWS("break_news", "爆料"),
    LINK("link", "url"),
    OLINK("olink", "olink"),
    ILINK("ilink", "ilink"), 
    APP("app", "app"),
    COLUMN_GROUP("column_group", "栏目组");
	
	private String type;
	private String description;
	
	ModuleType(String type, String description) {
		this.type = type;
		this.description = description;
	}
	
	
	/**
	 * Linear search on the exact type string; unmatched input, including null, returns NULL.
	 */
	public static ModuleType find(String type) {
		ModuleType nt = NULL;
		ModuleType[] values = ModuleType.values();
		for (ModuleType mt : values) {
			if (mt.getType().equals(type)) {
				nt = mt;
				break;
			}
		}
		return nt;
	}
	
	public String getType() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}
    
}
