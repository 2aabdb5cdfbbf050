/*
 * Serializable home-page module with a title, thumbnail, order, module type and content, kept per
 * user. defult starts true and this class offers no setter for it, so through these accessors
 * every item reports true.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 首页模块：defult 为真时按位置显示内置默认图标
 */
public class ExHomeItem implements Serializable {

	private long _id;
	private String userId;
	private String title;
	private String thumb;
	/**
	 * A plain int, so an item whose order is never set sorts as 0.
	 */
	private int order;
	private String module_type;
	private String content;
	private boolean defult = true;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getModule_type() {
		return module_type;
	}

	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isDefult() {
		return defult;
	}
}
