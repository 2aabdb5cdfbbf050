/*
 * Client calls for the portal's user and media modules. Each public method builds a YoyoReq, sets
 * its act string, puts its arguments into req.attr with passwords passed through KUtil.md5, and
 * hands it to executeUser with an Action code. executeUser runs the offline guard, serializes the
 * request with buildXmlString, posts it to GytvPortal.URL with mod and act in the query, and lets
 * YoyoUserRspParser build the result. The Action code picks which attr keys buildXmlString reads,
 * so the keys each method puts must match the ones its switch case reads.
 */
package com.teltezo.gytv.net;

import android.util.Xml;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.YoyoReq;
import com.teltezo.gytv.model.YoyoUserRsp;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class YoyoPortal {
	
	/**
	 * Int codes that pick the attribute set in buildXmlString; the server's act strings are set
	 * separately on req.act.
	 */
	public static class Action {
		public final static int REGIST = 0;
		public final static int LOGIN = 1;
		public final static int EDIT_USER_INFO = 2;
		public final static int CHG_PWD = 3;
		public final static int EDIT_PHONE=4;
		public final static int SET_AVATAR=5;
		public final static int VERIFY_PHONE_VCODE=6;
		public final static int GET_PHONE_CODE=7;
		public final static int GET_USER_INFO=8;
		public final static int FIND_PWD=9;
		public final static int UPLOAD=10;
		public final static int QUERY_USER_SCORE=11;
		public final static int GET_AWARD_LIST=12;
		public final static int AWARD_SHOW=13;
	}

	/**
	 * Registers an account; the password is sent only as its MD5 hash, and verify is the literal
	 * "0".
	 */
	public static YoyoUserRsp user_regist (String acct, String pwd, String nickName, int sex) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;

		req.act = "regist";
		req.attr.putString("acct", acct);
		req.attr.putString("pwd", KUtil.md5(pwd));
		req.attr.putString("nickname", nickName);
		req.attr.putInt("sex", sex);
		req.attr.putString("verify", "0");
		
		rsp = executeUser(req, Action.REGIST);
		return rsp;
	}
	
	public static YoyoUserRsp user_login (boolean niming, String devId, String acct, String pwd) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;
		
		req.act = "login";
		// niming true stores 0, so the LOGIN case in buildXmlString writes only devid; niming
		// false stores 1, so acct, hashed pwd and devid are all written.
		if(niming){
			req.attr.putInt("niming", 0);
			req.attr.putString("devId", devId);
			rsp = executeUser(req, Action.LOGIN);
		}else{
			req.attr.putInt("niming", 1);
			req.attr.putString("acct", acct);
			req.attr.putString("pwd", KUtil.md5(pwd));
			req.attr.putString("devId", devId);
			rsp = executeUser(req, Action.LOGIN);
		}
		return rsp;
	}
	
	/**
	 * Requests a verification code for phone; flag is passed through unchanged.
	 */
	public static YoyoUserRsp get_vocode (String phone,String flag) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;
		
		req.act = "get_phone_vcode";
		req.attr.putString("flag", flag);
		req.attr.putString("phone", phone);
		rsp = executeUser(req, Action.GET_PHONE_CODE);
		
		return rsp;
	}
	
	/**
	 * Only the hashed new password is sent; no phone or code goes with it.
	 */
	public static YoyoUserRsp find_pwd (String new_pwd) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;
		
		req.act = "findpwd";
		req.attr.putString("new_pwd", KUtil.md5(new_pwd));
		rsp = executeUser(req, Action.FIND_PWD);
		
		return rsp;
	}
	
	public static YoyoUserRsp verify_vocode (String phone,String vcode) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;
		
		req.act = "verify_phone_vcode";
		req.attr.putString("vcode", vcode);
		req.attr.putString("phone", phone);
		rsp = executeUser(req, Action.VERIFY_PHONE_VCODE);
		
		return rsp;
	}
	
	/**
	 * Sends no attributes, and GET_USER_INFO has no case in buildXmlString, so the XML carries
	 * just mod, act and version; the profile comes back in the parsed response attributes.
	 */
	public static YoyoUserRsp get_userinfo () {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;
		req.act = "info";
		rsp = executeUser(req, Action.GET_USER_INFO);
		return rsp;
	}
	
	public static YoyoUserRsp edit_phone (String phone,String vcode) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;
		
		req.act = "editphone";
		req.attr.putString("vcode", vcode);
		req.attr.putString("phone", phone);
		rsp = executeUser(req, Action.EDIT_PHONE);
		return rsp;
	}
	
	public static YoyoUserRsp edit_userinfo (String nickname, int sex) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;

		req.act = "edit";
		req.attr.putString("nickname", nickname);
		req.attr.putInt("sex", sex);
		
		rsp = executeUser(req, Action.EDIT_USER_INFO);
		return rsp;
	}

	public static YoyoUserRsp chg_pwd (String old_pwd, String new_pwd) {
		YoyoReq req = new YoyoReq("user");
		YoyoUserRsp rsp = null;

		req.act = "chgpwd";
		req.attr.putString("old_pwd", KUtil.md5(old_pwd));
		req.attr.putString("new_pwd", KUtil.md5(new_pwd));
		
		rsp = executeUser(req, Action.CHG_PWD);
		return rsp;
	}
	
	/**
	 * Uses the media module, and for UPLOAD the type argument is appended to the URL; the name and
	 * type attr values have no UPLOAD case, so they are not serialized.
	 */
	public static YoyoUserRsp upload_avatar (String type) {
		YoyoUserRsp rsp = null;
		
		YoyoReq req = new YoyoReq("media");
		req.act = "upload";
		req.type=type;
		req.attr.putString("name", "userfile");
		req.attr.putString("type", "file");
		
		rsp = executeUser(req, Action.UPLOAD);
		
		return rsp;
	}
	
	/**
	 * Sets the avatar by an integer media id, which is written as the avatar attribute.
	 */
	public static YoyoUserRsp edit_avatar (int mid) {
		YoyoReq req = new YoyoReq("user");
		
		YoyoUserRsp rsp = null;
		
		req.act = "set_avatar";
		req.attr.putInt("avatar", mid);
		
		rsp = executeUser(req, Action.SET_AVATAR);
		return rsp;

	}
	
	/**
	 * When there is no connection it returns the guard's failure response and sends nothing;
	 * otherwise postBinEx returns its result directly and the parser turns it into the response.
	 */
	private static YoyoUserRsp executeUser (YoyoReq req, int act) {
		YoyoUserRsp rsp = GytvServer.checkNetConn(req.act, null);
		
		if (rsp == null) {
			String reqxmlstr = buildXmlString(req, act);
			// Example: mod "user" and act "login" give GytvPortal.URL + "mod=user&act=login", so
			// URL must already end where a query parameter can follow.
			String url = GytvPortal.URL + "mod=" + req.mod + "&act=" + req.act;
			// Only uploads add the type, giving for example "mod=media&act=upload&type=" +
			// req.type.
			if(act==Action.UPLOAD){
				url = GytvPortal.URL + "mod=" + req.mod + "&act=" + req.act+"&type="+req.type;
			}

			KHttpReq inst = new KHttpReq();
			KHttpReq.HttpRspEx hr = inst.postBinEx(url, reqxmlstr);
			
			rsp = YoyoUserRspParser.parse(hr);
		}
		return rsp;
	}
	
	/**
	 * Writes one empty response element whose attributes are mod, act, version and the fields
	 * chosen by act. On any serializer error it logs and returns whatever was written so far,
	 * which may be an empty string.
	 */
	public static String buildXmlString(YoyoReq req, int act) {
		StringWriter xmlwriter = new StringWriter();
		try {
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(xmlwriter);

			xs.startDocument("utf-8", null);
			// Indentation is optional; if the serializer rejects the feature, the error is logged
			// and output goes on unindented.
			try {
				xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			} catch (Exception exx) {
				ULogger.d(exx);
			}

			xs.startTag(null, "response");

			xs.attribute(null, "mod", req.mod);
			xs.attribute(null, "act", req.act);
			
			xs.attribute(null, "version", req.version);

			switch (act) {
			case Action.EDIT_USER_INFO:
				xs.attribute(null, "nickname", req.attr.getString("nickname"));
				// Bundle ints are turned into text by string concatenation, because XML attributes
				// are strings.
				xs.attribute(null, "sex", "" + req.attr.getInt("sex"));
				break;

			case Action.CHG_PWD:
				xs.attribute(null, "old_pwd", req.attr.getString("old_pwd"));
				xs.attribute(null, "new_pwd", req.attr.getString("new_pwd"));
				break;
				
			case Action.REGIST:
				xs.attribute(null, "acct", req.attr.getString("acct"));
				xs.attribute(null, "pwd", req.attr.getString("pwd"));
				xs.attribute(null, "nickname", req.attr.getString("nickname"));
				xs.attribute(null, "sex", "" + req.attr.getInt("sex"));
				xs.attribute(null, "verify", req.attr.getString("verify"));
				
				break;
			case Action.LOGIN:
				int niming = req.attr.getInt("niming");
				if(niming==0){
					xs.attribute(null, "devid", req.attr.getString("devId"));
				}else{
					xs.attribute(null, "acct", req.attr.getString("acct"));
					xs.attribute(null, "pwd", req.attr.getString("pwd"));
					xs.attribute(null, "devid", req.attr.getString("devId"));
				}
				break;
			case Action.VERIFY_PHONE_VCODE:
				xs.attribute(null, "vcode", req.attr.getString("vcode"));
				xs.attribute(null, "phone", req.attr.getString("phone"));
				break;
			case Action.GET_PHONE_CODE:
				xs.attribute(null, "flag", req.attr.getString("flag"));
				xs.attribute(null, "phone", req.attr.getString("phone"));
				break;
			case Action.EDIT_PHONE:
				xs.attribute(null, "vcode", req.attr.getString("vcode"));
				xs.attribute(null, "phone", req.attr.getString("phone"));
				break;
			case Action.SET_AVATAR:
				xs.attribute(null, "avatar", ""+req.attr.getInt("avatar"));
				break;
			
			case Action.FIND_PWD:
				xs.attribute(null, "new_pwd", req.attr.getString("new_pwd"));
				break;
				
			case Action.AWARD_SHOW:
				// Bundle.getInt yields 0 when awardid is absent.
				xs.attribute(null, "awardid", ""+req.attr.getInt("awardid"));
				break;
				
			// Actions without a case, such as GET_USER_INFO, UPLOAD, QUERY_USER_SCORE and
			// GET_AWARD_LIST, add no extra attributes.
			default:
				break;
			}
			xs.endTag(null, "response");

			xs.endDocument();
			xmlwriter.close();
		} catch (Exception ex) {
			ULogger.e(ex);
		}

		return xmlwriter.toString();
	}

}
