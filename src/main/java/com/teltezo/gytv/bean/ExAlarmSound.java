/*
 * Serializable alarm sound entry with a display title, a source string and a user id; the title is
 * the text that the alarm sound list shows for each row.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 闹铃音频：url 为 "assets,文件名" 或铃声 Uri
 */
public class ExAlarmSound implements Serializable {

	private String title;
	private String url;
	private String userId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
