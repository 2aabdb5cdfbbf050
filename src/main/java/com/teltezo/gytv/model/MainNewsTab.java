/*
 * ORMLite entity for table main_news_tab, whose table TVSQLiteOpenHelper creates. A row copies
 * code, title and area code from a HomeItem, given either directly or as the object of a KTab.
 */
package com.teltezo.gytv.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.teltezo.baselibs.model.KTab;
import com.teltezo.newmediabaselibs.module.model.HomeItem;

/**
 * 资讯页用户选中的标签，按地区保存，保存的顺序即标签的顺序
 */
@DatabaseTable(tableName = "main_news_tab")
public class MainNewsTab {

	/**
	 * The database generates this key. It stays null on a new object until ORMLite inserts the
	 * row.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	/** 标签的标识码（HomeItem 的 code） */
	@DatabaseField(columnName = "code")
	private String code;
	@DatabaseField(columnName = "title")
	private String title;
	@DatabaseField(columnName = "area_code")
	private String area_code;

	/** ORMLite 需要无参构造 */
	public MainNewsTab() {
	}

	public MainNewsTab(HomeItem item) {
		this.code = item.getCode();
		this.title = item.getTitle();
		this.area_code = item.getAreaCode();
	}

	/**
	 * 从标签页的一个标签（object 为 HomeItem）生成
	 */
	public MainNewsTab(KTab tab) {
		// The tab's object is cast directly, so a KTab holding anything other than a HomeItem
		// throws ClassCastException.
		this((HomeItem) tab.getObject());
	}

	public String getCode() {
		return code;
	}
}
