/*
 * Parameters for reporting a share. The business type, id and platform are set by the caller. The
 * text, image address and share address have getters only, so every instance reports them as their
 * initial empty strings.
 */
package com.teltezo.gytv.bean;

/**
 * 分享上报参数
 */
public class ExSharePara {

	private String busi_type;
	private String busi_id;
	private String share_platform;
	/** 不填时为空串，上报时参数不会是 null */
	private String share_text = "";
	private String share_image_url = "";
	private String share_url = "";

	public String getBusi_type() {
		return busi_type;
	}

	public void setBusi_type(String busi_type) {
		this.busi_type = busi_type;
	}

	public String getBusi_id() {
		return busi_id;
	}

	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	public String getShare_platform() {
		return share_platform;
	}

	public void setShare_platform(String share_platform) {
		this.share_platform = share_platform;
	}

	public String getShare_text() {
		return share_text;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public String getShare_url() {
		return share_url;
	}
}
