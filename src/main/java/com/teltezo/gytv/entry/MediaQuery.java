/*
 * Mutable filter and paging parameters for a media list query; cacheKey builds a string from the
 * filter fields alone.
 */
package com.teltezo.gytv.entry;

public class MediaQuery {
	public String type = "";
	public int subtype = 0;
	public String keyword = "";
	public int label = 0;
	public int mid = 0;
	public boolean topline = false;
	public int time = 0;
	public String order_by = "";
	public int order_sort = 0;

	public boolean refresh = false;
	public int page_index = 0;
	public int page_size = 10;
	public String code = "";
	public String flag = "";

	public MediaQuery() {
	}

	public MediaQuery(String type) {
		this.type = type;
	}

	public MediaQuery(String type, int subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	/**
	 * Sets both subtype and mid to the same value and restarts at page 0 with size 10.
	 */
	public void init(int mid) {
		page_index = 0;
		page_size = 10;
		this.subtype = mid;
		this.mid = mid;
	}
	
	/* 复制查询条件，分页从第一页重新开始 */
	public MediaQuery copy() {
		// Carries mid, flag, topline, type, keyword, subtype and label; order_by, order_sort,
		// time, code and refresh start at their defaults.
		MediaQuery mq = new MediaQuery();
		mq.mid = mid;
		mq.flag = flag;
		mq.topline = topline;
		mq.type = type;
		mq.keyword = keyword;
		mq.subtype = subtype;
		mq.label = label;
		mq.page_size = 10;
		mq.page_index = 0;
		return mq;
	}

	public void copyFrom(MediaQuery another) {
		this.type = another.type;
		this.subtype = another.subtype;
		this.keyword = another.keyword;
		this.label = another.label;
	}

	/**
	 * Only type, subtype, keyword and label enter the key: type "news", subtype 3, empty keyword
	 * and label 0 give "tnews-s3-k-l0".
	 */
	public String cacheKey() {
		StringBuilder sb = new StringBuilder();
		sb.append("t").append(type);
		sb.append("-s").append(subtype);
		sb.append("-k").append(keyword);
		sb.append("-l").append(label);
		return sb.toString();
	}
}
