/*
 * Serializable parameter set for a paged comment query. Business type and id select the target,
 * while order_by, page_index and page_size control ordering and paging. count_total holds a total
 * count.
 */
package com.teltezo.gytv.bean;

import java.io.Serializable;

public class ExCommentPara implements Serializable {
	private static final long serialVersionUID = 7690768513030407081L;

	private String busi_type;
	public String getBusi_type() {
		return busi_type;
	}
	public void setBusi_type(String busi_type) {
		this.busi_type = busi_type;
	}

	private String busi_id;
	public String getBusi_id() {
		return busi_id;
	}
	public void setBusi_id(String busi_id) {
		this.busi_id = busi_id;
	}

	/**
	 * Ordering defaults to "time".
	 */
	private String order_by = "time";
	public String getOrder_by() {
		return order_by;
	}
	public void setOrder_by(String order_by) {
		this.order_by = order_by;
	}

	/**
	 * Pages are numbered from 1, not 0.
	 */
	private int page_index = 1;
	public int getPage_index() {
		return page_index;
	}
	public void setPage_index(int page_index) {
		this.page_index = page_index;
	}

	/**
	 * Ten entries per page unless changed.
	 */
	private int page_size = 10;
	public int getPage_size() {
		return page_size;
	}
	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	/**
	 * Has no default and stays 0 until setCount_total is called.
	 */
	private int count_total;
	public int getCount_total() {
		return count_total;
	}
	public void setCount_total(int count_total) {
		this.count_total = count_total;
	}
	
	/**
	 * Copies only the business type and id. The copy starts again at page 1, size 10, order "time"
	 * and count 0, whatever paging this object holds.
	 */
	public ExCommentPara copy() {
		ExCommentPara para = new ExCommentPara();
		
		para.setBusi_id(busi_id);
		para.setBusi_type(busi_type);
		
		return para;
	}
}
