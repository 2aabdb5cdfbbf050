/*
 * Serializable home-page carousel entry. It carries two identifiers: a long _id and a String id,
 * set separately and never derived from each other.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class ExHomeItemBanner implements Serializable {

	private long _id;
	private String userId;
	private String id;
	private String post_type;
	private String title;
	private String thumb;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPost_type() {
		return post_type;
	}

	public void setPost_type(String post_type) {
		this.post_type = post_type;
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
}
