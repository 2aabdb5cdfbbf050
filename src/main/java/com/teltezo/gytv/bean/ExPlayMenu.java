/*
 * Serializable schedule entry for a programme, with the channel, name, time, presenters, playback
 * and download addresses, and the start instant. The application's static exPlayMenu holds the one
 * currently playing, and download records embed one. The string date and time and the Date
 * playDate are set independently, with no conversion or check here, so callers keep them
 * consistent.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 节目单（回看）条目：date 为 yyyyMMdd，time 为 HH:mm，playDate 为开播时刻
 */
public class ExPlayMenu implements Serializable {

	/**
	 * An int that defaults to 0 when the entry has never been assigned an id.
	 */
	private int id;
	private String play_id;
	private String busi_type;
	private String busi_id;
	private String chnid;
	private String chnName;
	private String pgmid;
	private String name;
	private String date;
	private String time;
	private String presenters;
	private String url;
	/**
	 * Kept as a string flag, not a boolean; this class does not interpret its value.
	 */
	private String downable;
	private String downurl;
	/**
	 * Holds the same instant as date plus time when the caller fills both, for example date
	 * 20xx0101 with time 08:30; nothing here enforces that match.
	 */
	private Date playDate;
	/**
	 * Like downable, a raw string flag that this class does not interpret.
	 */
	private String timeable;
	/**
	 * Stored as a string, so callers parse it before comparing sizes.
	 */
	private String fileSize;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlay_id() {
		return play_id;
	}

	public void setPlay_id(String play_id) {
		this.play_id = play_id;
	}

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

	public String getChnid() {
		return chnid;
	}

	public void setChnid(String chnid) {
		this.chnid = chnid;
	}

	public String getChnName() {
		return chnName;
	}

	public void setChnName(String chnName) {
		this.chnName = chnName;
	}

	public String getPgmid() {
		return pgmid;
	}

	public void setPgmid(String pgmid) {
		this.pgmid = pgmid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPresenters() {
		return presenters;
	}

	public void setPresenters(String presenters) {
		this.presenters = presenters;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownable() {
		return downable;
	}

	public void setDownable(String downable) {
		this.downable = downable;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public Date getPlayDate() {
		return playDate;
	}

	public void setPlayDate(Date playDate) {
		this.playDate = playDate;
	}

	public String getTimeable() {
		return timeable;
	}

	public void setTimeable(String timeable) {
		this.timeable = timeable;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
