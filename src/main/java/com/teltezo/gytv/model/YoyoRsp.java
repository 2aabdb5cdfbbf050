/*
 * Response header with defaults; the ReqRsp constructor copies only the error code and message.
 */
package com.teltezo.gytv.model;

import com.teltezo.comm.portal.ReqRsp;

public class YoyoRsp {
	public int error_code = -1;
	public String err_msg = "";

	public String act = "";
	public String mod = "";
	public String version = "2.0";

	public String access_token = "";
	public int mid = 0;

	public YoyoRsp() {
	}

	public YoyoRsp(ReqRsp rsp) {
		error_code = rsp.error;
		err_msg = rsp.errmsg;
	}
}
