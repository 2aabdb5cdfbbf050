package com.teltezo.gytv.bean;

import java.io.Serializable;

/**
 * 下载记录：state 0 下载中、1 已完成；type 为 "tv" 或 "radio"
 */
public class ExDownModel implements Serializable {

	private int id;
	private String localPath;
	private int state;
	private String type;
	/**
	 * Serialized together with the record, so ExPlayMenu has to stay Serializable.
	 */
	private ExPlayMenu exPlayMenu;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ExPlayMenu getExPlayMenu() {
		return exPlayMenu;
	}

	public void setExPlayMenu(ExPlayMenu exPlayMenu) {
		this.exPlayMenu = exPlayMenu;
	}

	/**
	 * Two records are equal when they have the same database id, so a record read again from the
	 * database matches the one already in a list.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ExDownModel && ((ExDownModel) o).id == id;
	}

	/**
	 * Kept in step with equals: equal ids give equal hash codes, so records work as keys in hash
	 * sets and maps.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}
