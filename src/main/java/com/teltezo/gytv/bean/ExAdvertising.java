/*
 * Serializable advertisement record with an id, an image address and a target link, so a whole ad
 * can be passed in an Intent extra or a Bundle.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 广告：content 为图片地址，ad_url 为点击打开的链接
 */
public class ExAdvertising implements Serializable {

	private String advertising_id;
	private String content;
	private String ad_url;

	public String getAdvertising_id() {
		return advertising_id;
	}

	public void setAdvertising_id(String advertising_id) {
		this.advertising_id = advertising_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}
}
