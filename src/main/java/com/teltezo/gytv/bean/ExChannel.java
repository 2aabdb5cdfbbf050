/*
 * Serializable channel record that can be filled through setters or copied from a library
 * ChannelInfo, then stored or passed between screens. The alarm channel list titles each row with
 * the name.
 */
package com.teltezo.gytv.bean;

import com.teltezo.newmediabaselibs.module.model.ChannelInfo;

import java.io.Serializable;

/**
 * 频道/频率：type 为 "tv" 或 "radio"
 */
public class ExChannel implements Serializable {

	private long _id;
	private String id;
	private String name;
	private String live_hls;
	private String introduce;
	private String logo_normal;
	private String logo_press;
	private String type;
	private String userId;

	public ExChannel() {
	}

	/**
	 * Copies six fields. The info's logo goes to logo_normal, while logo_press, userId and _id
	 * keep their defaults of null, null and 0. A null info throws NullPointerException at the
	 * first access.
	 */
	public ExChannel(ChannelInfo info) {
		this.id = info.getChannelId();
		this.name = info.getName();
		this.live_hls = info.getLiveHls();
		this.introduce = info.getIntroduce();
		this.logo_normal = info.getLogo();
		this.type = info.getType();
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLive_hls() {
		return live_hls;
	}

	public void setLive_hls(String live_hls) {
		this.live_hls = live_hls;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getLogo_normal() {
		return logo_normal;
	}

	public void setLogo_normal(String logo_normal) {
		this.logo_normal = logo_normal;
	}

	public String getLogo_press() {
		return logo_press;
	}

	public void setLogo_press(String logo_press) {
		this.logo_press = logo_press;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
