/*
 * Base response holder with common status fields and media and share fields. error_code starts at
 * -1 until something sets it, and the ReqRsp constructor copies only error and errmsg.
 */
package com.teltezo.gytv.net;

import com.teltezo.comm.portal.ReqRsp;

public class GytvRsp {
	public int error_code = -1;
	public String err_msg = "";
	public String act = "";
	public String mod = "";
	public String version = "2.0";
	public String access_token = "";
	
	public String name = "";
	public String down_file = "";
	
	public String thumbnail = "";
	public int duration = 0;
	public String type = "";
	
	public String share_text = "";
	public String share_image_url = "";
	public String share_url = "";
	
	public GytvRsp() {
	}
	
	public GytvRsp(ReqRsp rsp) {
		this.error_code = rsp.error;
		this.err_msg = rsp.errmsg;
	}
}
