/*
 * Offline guard run before network calls. Each checkNetConn overload returns null when KNetUtil
 * reports a connection. Otherwise it returns a failure response with the given act, error_code -1
 * and a message asking the user to turn on WIFI or 3G.
 */
package com.teltezo.gytv.net;

import com.teltezo.comm.util.KNetUtil;
import com.teltezo.gytv.model.GytvPortalRsp;
import com.teltezo.gytv.model.YoyoUserRsp;

public class GytvServer {
	
	public static GytvPortalRsp checkNetConn (String act) {
		GytvPortalRsp result = null;
		if (!KNetUtil.isConnected()) {
			result = new GytvPortalRsp();
			result.act = act;
			result.error_code = -1;
			result.err_msg = "访问失败：请打开WIFI或3G网络访问！";
		}
		// Null tells the caller it may go ahead with the request.
		return  result;
	}
	
	public static YoyoUserRsp checkNetConn (String act, String no) {
		YoyoUserRsp result = null;
		if (!KNetUtil.isConnected()) {
			result = new YoyoUserRsp();
			result.act = act;
			result.error_code = -1;
			result.err_msg = "访问失败：请打开WIFI或3G网络访问！";
		}
		return  result;
	}
}
