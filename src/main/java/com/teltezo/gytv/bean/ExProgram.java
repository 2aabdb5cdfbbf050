/*
 * Serializable bean for a broadcast program: channel id and name, program id, title, play date and
 * time, play mode, dj, comment, business fields and an alarm id. Equality depends only on the
 * channel id and program id, so two programs with different names or dates still compare equal.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;
import java.util.Date;

public class ExProgram implements Serializable {
	private String busi_id;
	private long id;
	private Date playDate;
	private String chnName;
	private String chnid;
	private String pgmid;
	private String name;
	private String playtime;
	private String playmode;
	private String dj;
	private String comment;
	private String busi_type;
	
	/**
	 * Starts at -1. The getter widens it to long, while the setter takes an int.
	 */
	private int alarm_id  = -1;
	
	public long getAlarm_id() {
		return alarm_id;
	}
	public void setAlarm_id(int alarm_id) {
		this.alarm_id = alarm_id;
	}
	/**
	 * Returns false for null or for any object that is not an ExProgram. The argument's chnid and
	 * pgmid are dereferenced first, so both must be set on the argument.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if(o instanceof ExProgram) {
			ExProgram program = (ExProgram)o;
			// Example: if both objects have chnid "5" and pgmid "12", they are equal even when
			// names or play times differ. If this object's own ids are null, the result is false.
			if(program.getChnid().equals(chnid) && program.getPgmid().equals(pgmid))
					isEqual=true;
		}
		return isEqual;
	}
	
	public String getBusi_id() {
		return busi_id;
	}
	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public Date getPlayDate() {
		return playDate;
	}
	public void setPlayDate(Date playdate) {
		this.playDate = playdate;
	}
	public String getChnName() {
		return chnName;
	}
	public void setChnName(String channel) {
		this.chnName = channel;
	}
	public String getChnid() {
		return chnid;
	}
	public void setChnid(String chnid) {
		this.chnid = chnid;
	}
	public String getPgmid() {
		return pgmid;
	}
	public void setPgmid(String contentId) {
		this.pgmid = contentId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPlaytime() {
		return playtime;
	}
	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}
	public String getPlaymode() {
		return playmode;
	}
	public void setPlaymode(String playmode) {
		this.playmode = playmode;
	}
	public String getDj() {
		return dj;
	}
	public void setDj(String dj) {
		this.dj = dj;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getBusi_type() {
		return busi_type;
	}
	public void setBusi_type(String busi_type) {
		this.busi_type = busi_type;
	}
}
