/*
 * Request parameters with defaults of version 2.0, phone device and android OS; the mod
 * constructor presets the module, and attr holds extra attributes.
 */
package com.teltezo.gytv.model;

import android.os.Bundle;

public class YoyoReq {
	public String act = "";
	public int error_code = -1;
	public String err_msg = "";
	public String version = "2.0";
	public String client_device = "phone";
	public String client_os = "android";
	public String mod = "";
	public String access_token = "";
	public String access_token_secret = "";

	public Bundle attr = new Bundle();

	public String type = "";

	public YoyoReq() {
	}

	public YoyoReq(String mod) {
		this.mod = mod;
	}
}
