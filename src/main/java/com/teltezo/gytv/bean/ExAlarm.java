/*
 * Serializable alarm or reminder record holding what to play, when to fire and how to repeat. The
 * int fields start at 0, so a freshly built ExAlarm is a radio alarm that is switched on until
 * alarmType or status is set otherwise. circle uses the same encoding that the repeat screen reads
 * and writes: for example, "1,3,7" repeats on Monday, Wednesday and Sunday, and "0" fires once.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 闹钟/预约提醒：alarmType 0 广播、1 电视；circle "0" 为一次性，否则为逗号分隔的星期（周一=1 … 周日=7）；status 0 打开、-1 关闭
 */
public class ExAlarm implements Serializable {

	private long _id;
	private String userId;
	private String live_hls;
	private int alarmType;
	private String sound;
	private String title;
	private String showName;
	private String coverUrl;
	private String alarmTime;
	/**
	 * Stored as the raw string from the repeat screen; this class does no parsing or checking of
	 * it.
	 */
	private String circle;
	/**
	 * Only 0 and -1 have a meaning documented on the class; this setter accepts any int.
	 */
	private int status;
	private String soundName;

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

	public String getLive_hls() {
		return live_hls;
	}

	public void setLive_hls(String live_hls) {
		this.live_hls = live_hls;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
}
