/*
 * Serializable presenter record. The application loads a list of these in the background, and
 * screens read that list from the application object.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 主播
 */
public class ExDj implements Serializable {

	private String uid;
	private String name;
	private String stage_name;
	private String weibo;
	private String image;
	private String t_qq;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStage_name() {
		return stage_name;
	}

	public void setStage_name(String stage_name) {
		this.stage_name = stage_name;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setT_qq(String t_qq) {
		this.t_qq = t_qq;
	}
}
