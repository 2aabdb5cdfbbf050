/*
 * Plain data holder for a portal request. Public fields with defaults describe the call: module
 * and action, version, client device and OS, tokens, paging and content values, plus a Bundle of
 * extra named parameters. The no-argument constructor keeps every default, while the mod
 * constructor also sets source to "APP".
 */
package com.teltezo.gytv.net;

import android.os.Bundle;

public class GytvReq {
	public String act = "";
	public int error_code = -1;
	public String err_msg = "";
	public String version = "2.0";
	public String client_device = "phone";
	public String client_os = "android";
	public String mod = "";

	public String access_token = "";
	public String access_token_secret = "";

	/**
	 * Holds extra named parameters; it is created with each request, so callers can put values
	 * straight away.
	 */
	public Bundle attr = new Bundle();

	public String format = "json";
	public String type = "";
	
	public String state = "";
	public String comment = "";

	public int page_index = 1;	// 分页的索引（第n页）
	public int page_size = 10;	// 每页数量
	public int page_total = 0;
	public int count_total = 0;
	
	public int topic_id = 0;
	
	public String source = "";

	public String content = "";
	public String place = "";
	
	public String user_name = "";

	public String medias = "";
	public String thumbnail = "";
	
	
	public int only_me = -1;
	
	public String busi_type = "";
	public int busi_id = 0;
	
	public String action = "";
	public String kw = "";
	public int top = 0;

	public GytvReq() {
	}

	/**
	 * Tags the request with its module and marks it as coming from the app; all other fields keep
	 * their defaults.
	 */
	public GytvReq(String mod) {
		this.source = "APP";
		this.mod = mod;
	}
}
