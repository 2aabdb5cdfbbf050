/*
 * Turns an HTTP result into a YoyoUserRsp. A non-200 code, a null body or a body under 10 bytes
 * gives error_code -1 with the HTTP code and message. Otherwise the body is pull-parsed as UTF-8,
 * and the response element's attributes fill the profile, token, file and error fields. Any parse
 * exception also sets -1, with the exception message in err_msg.
 */
package com.teltezo.gytv.net;

import android.util.Xml;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.model.YoyoUserRsp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;

public class YoyoUserRspParser {
	public final static int ERR_NOERROR = 0;

	public static YoyoUserRsp parse (KHttpReq.HttpRspEx hr) {
		YoyoUserRsp rsp = new YoyoUserRsp();
		// Example: code 200 with an 8-byte body fails the length check and takes the else branch.
		if (hr.code == HttpURLConnection.HTTP_OK && hr.bin != null && hr.bin.length >= 10) {
			InputStream ins = new ByteArrayInputStream(hr.bin);
			try {
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(ins, "UTF-8");
				int eventType;
				while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String tag = xpp.getName();
						if ("response".equals(tag)) {
							rsp.sex = KUtil.parseInt(xpp.getAttributeValue(null, "sex"));
							rsp.phone = xpp.getAttributeValue(null, "phone");
							rsp.email = xpp.getAttributeValue(null, "email");
							rsp.avatar = xpp.getAttributeValue(null, "avatar");
							rsp.nickname = xpp.getAttributeValue(null, "nickname");
							
							rsp.act = xpp.getAttributeValue(null, "act");
							rsp.mod = xpp.getAttributeValue(null, "mod");
							rsp.access_token = xpp.getAttributeValue(null, "access_token");
							
							rsp.err_msg = "";
							rsp.file=xpp.getAttributeValue(null, "file");
							rsp.path=xpp.getAttributeValue(null, "path");
							// err_code is read with KUtil.parseInt; 0 means success and leaves
							// err_msg empty.
							rsp.error_code = KUtil.parseInt(xpp.getAttributeValue(null, "err_code"));
							rsp.mid=KUtil.parseInt(xpp.getAttributeValue(null, "mid"));
							
							// On error the message falls back from the err_msg attribute to
							// parseError, then to a generic server-error text that includes the
							// code, and parsing stops at once.
							if (rsp.error_code != ERR_NOERROR) {
								rsp.err_msg = xpp.getAttributeValue(null, "err_msg");
								if (KUtil.isEmptyString(rsp.err_msg)) {
									rsp.err_msg = parseError(rsp.error_code);
									if (rsp.err_msg.length() < 1) {
										rsp.err_msg = String.format(KConst.LOCALE, "服务端内部错误[%d]，请通知管理员！", rsp.error_code);
									}
								}
								break;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// Parsing also stops when a rsp-data element closes.
						if ("rsp-data".equals(xpp.getName())) {
							break;
						}
					} else if (eventType == XmlPullParser.TEXT) {
						xpp.getText();
					}
				}
			} catch (Exception ex) {
				ULogger.e(ex);
				rsp.error_code = -1;
				rsp.err_msg = String.format(KConst.LOCALE, "数据解析错误：%s", ex.getMessage());
			} finally {
				try {
					ins.close();
				} catch (Exception ex) {
				}
			}
		} else {
			rsp.error_code = -1;
			rsp.err_msg = String.format(KConst.LOCALE, "网络或内部错误[%d]：%s", hr.code, hr.errmsg);
		}
		return rsp;
	}

	/**
	 * Maps an error code to a local message; every code gives an empty string, which parse treats
	 * as having no mapping.
	 */
	public static String parseError (int error) {
		switch (error) {
		default:
			return "";
		}
	}

}
