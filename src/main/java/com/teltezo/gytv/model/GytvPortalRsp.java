/*
 * Response holder for portal calls. It carries paging, status and item fields, and its ReqRsp
 * constructor copies the error code and message into both its own fields and the inherited
 * error_code and err_msg.
 */
package com.teltezo.gytv.model;

import com.teltezo.baselibs.utils.KNetException;
import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.gytv.net.GytvRsp;

public class GytvPortalRsp extends GytvRsp {
	public int page_total ;
	public int total_count ;
	
	public String cmd = "";
	public int error = -1;
	public String errmsg = "";
	public Object data = null;
	public int ding = -1;
	public String thumbnail = "" ;
	public int page_index = -1 ;
	public int mid = 0 ;
	public String host = "" ;
	public int liked = -1 ;
	public String action = "" ;
	public String busi_type = "" ;
	public int busi_id = -1 ;

	public GytvPortalRsp() {
		
	}
	
	public GytvPortalRsp(ReqRsp prsp) {
		this.error = prsp.error;
		this.errmsg = prsp.errmsg;
		this.error_code = prsp.error;
		this.err_msg = prsp.errmsg;
	}
	
	/**
	 * Checks the inherited error_code, not error; any non-zero value becomes a KNetException
	 * carrying err_msg.
	 */
	public void isError() throws KNetException {
		if (this.error_code != 0) {
			throw new KNetException(this.err_msg);
		}
	}
	
	/**
	 * Unchecked generic cast, so a wrong T only fails where the caller uses the result.
	 */
	public <T> T getData() {
		return this.data == null ? null : (T)this.data;
	}
}
