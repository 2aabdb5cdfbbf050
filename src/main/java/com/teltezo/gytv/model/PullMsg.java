/*
 * Serializable, so it can be put in an Intent extra. The id and type are both fixed at
 * construction.
 */
package com.teltezo.gytv.model;

import java.io.Serializable;

/**
 * 推送消息要打开的内容：post id 和类型（article、video、emergency ...）
 */
public class PullMsg implements Serializable {

	private int id;
	private String type;

	public PullMsg(int id, String type) {
		this.id = id;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
