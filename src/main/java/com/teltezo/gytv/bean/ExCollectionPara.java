/*
 * Parameter holder for a collection request, carrying a business type and id plus an action
 * string.
 */
package com.teltezo.gytv.bean;

public class ExCollectionPara {

	private String busi_type;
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

	private String busi_id;
	/**
	 * Defaults to "add", so a freshly built parameter asks for an add unless setAction changes it.
	 */
	private String action = "add";
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
}
