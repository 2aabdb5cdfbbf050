/*
 * Serializable comment record holding the author, the text, the like state and counts, and whether
 * it is a top-level comment or a reply. Counts are kept as strings, so callers must parse them
 * before doing arithmetic.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 评论：level 1 为评论（可点开回复页），2 为回复
 */
public class ExComment implements Serializable {

	private String id;
	private String headUrl;
	private String name;
	private String time;
	private String content;
	private String zanConunt;
	private String commentCount;
	private boolean zan;
	/**
	 * Defaults to 1, so a comment is treated as top-level unless set to 2.
	 */
	private int level=1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getZanConunt() {
		return zanConunt;
	}

	public void setZanConunt(String zanConunt) {
		this.zanConunt = zanConunt;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public boolean getZan() {
		return zan;
	}

	public void setZan(boolean zan) {
		this.zan = zan;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
