/*
 * Reads the status fields of a server JSON reply: filteCode is true only when err_code is the text
 * "0", and filteErrorData returns err_msg, or null when that is empty.
 */
package com.teltezo.gytv.net;

import com.teltezo.gytv.util.ExTools;

import org.json.JSONObject;

public class ExFilterR {
	public boolean filteCode(JSONObject obj) {
		try {
			String err_code =obj.optString("err_code");
			if(!ExTools.isEmpty(err_code)){
				if(err_code.equals("0")){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String filteErrorData(JSONObject obj) {
		String errorContent;
		try {
			errorContent =obj.optString("err_msg");
			if(ExTools.isEmpty(errorContent)){
				errorContent=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorContent=e.toString();
		}
		return errorContent;
	}
	
}
