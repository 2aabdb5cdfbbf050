/*
 * Sends portal requests as XML over HTTP and turns the XML reply into a GytvReqRsp. request has
 * buildReq write a request element whose attributes depend on act, posts it with KHttpReq, then
 * hands the raw reply to parseRsp. parseRsp copies the response element's attributes into header
 * fields, parses the rsp-data subtree into data through parseNode, and collects column, post and
 * image elements flat into datas.
 */
package com.teltezo.gytv.model;

import android.util.Xml;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PortalClient {
	/**
	 * Server failure message, formatted with the error code when the response carries no errmsg
	 * attribute.
	 */
	public static final String ERRMSG_SERVER = "服务端内部错误[%d]，请通知管理员！";
	/**
	 * Transport or internal failure message, formatted with the HTTP code and a detail string;
	 * parseRsp passes an empty detail.
	 */
	public static final String ERRMSG_INNER = "网络或内部错误[%d]：%s";

	static public GytvReqRsp request(String url, GytvReqRsp req, int act) {
		ULogger.i("PortalClient.request: " + url);
		String reqxmlstr = buildReq(req, act);
		ULogger.i(reqxmlstr);
		KHttpReq.HttpRspEx hr = new KHttpReq().postBinEx(url, reqxmlstr);
		if (hr.isOK()) {
			try {
				// The body is decoded only for logging, and a decoding failure is ignored so
				// parsing still runs.
				ULogger.i(new String(hr.bin, "utf-8"));
			} catch (Exception ex) {
			}
		}
		return parseRsp(hr);
	}

	static public GytvReqRsp parseRsp(KHttpReq.HttpRspEx hr) {
		GytvReqRsp rsp = new GytvReqRsp();
		do {
			// A failed request, a missing body or a body under 10 bytes is reported as an internal
			// error with the HTTP code, and no parsing is attempted.
			if (!hr.isOK() || hr.bin == null || hr.bin.length < 10) {
				rsp.errmsg = String.format(KConst.LOCALE, PortalClient.ERRMSG_INNER, hr.code, "");
				break;
			}

			InputStream ins = new ByteArrayInputStream(hr.bin);
			try {
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(ins, "UTF-8");
				while (true) {
					// nextTag skips whitespace but throws on other text; the catch below logs that
					// and keeps the fields read so far.
					int et = xpp.nextTag();
					if (et == XmlPullParser.END_DOCUMENT)
						break;
					if (et == XmlPullParser.START_TAG) {
						if ("response".equals(xpp.getName())) {
							rsp.cmd = xpp.getAttributeValue(null, "cmd");
							rsp.errmsg = "";
							rsp.error = KUtil.parseInt(xpp.getAttributeValue(null, "error"));
							rsp.version = KUtil.tweakString(xpp.getAttributeValue(null, "version"));
							rsp.content_html = KUtil.tweakString(xpp.getAttributeValue(null, "content_html"));
							rsp.page_index = KUtil.parseInt(xpp.getAttributeValue(null, "page_index"));
							rsp.page_size = KUtil.parseInt(xpp.getAttributeValue(null, "page_size"));
							rsp.page_total = KUtil.parseInt(xpp.getAttributeValue(null, "page_total"));
							rsp.count_total = KUtil.parseInt(xpp.getAttributeValue(null, "count_total"));
							rsp.audit_right = KUtil.parseInt(xpp.getAttributeValue(null, "audit_right"));
							rsp.new_doc_count = KUtil.parseInt(xpp.getAttributeValue(null, "new_doc_count"));
							rsp.about_url = KUtil.tweakString(xpp.getAttributeValue(null, "about_url"));
							rsp.build_number = KUtil.parseInt(xpp.getAttributeValue(null, "build_number"));
							rsp.tpl_key = KUtil.tweakString(xpp.getAttributeValue(null, "tpl_key"));
							rsp.id = KUtil.parseInt(xpp.getAttributeValue(null, "id"));
							rsp.name = KUtil.tweakString(xpp.getAttributeValue(null, "name"));
							rsp.total_count = KUtil.parseInt(xpp.getAttributeValue(null, "total_count"));
							rsp.priority = KUtil.parseInt(xpp.getAttributeValue(null, "priority"));

							// A non-zero error ends parsing before any data is read; for example,
							// error 5 with no errmsg attribute yields ERRMSG_SERVER formatted with
							// 5.
							if (rsp.error != 0) {
								rsp.errmsg = KUtil.tweakString(xpp.getAttributeValue(null, "errmsg"));
								if (KUtil.isEmptyString(rsp.errmsg))
									rsp.errmsg = String.format(KConst.LOCALE, PortalClient.ERRMSG_SERVER, rsp.error);
								ins.close();
								break;
							}
						} else if ("rsp-data".equals(xpp.getName()) || "rsp_data".equals(xpp.getName())) {
							if (rsp.error != 0) {
								continue;
							}
							// parseNode consumes the whole subtree through its end tag, and the
							// loop stops right after, so later elements are not read.
							rsp.data = parseNode(xpp);
							ins.close();
							break;
						} else if ("column".equals(xpp.getName())) {
							ReqRsp.QNode node = new ReqRsp.QNode(xpp.getName());
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								node.attr.putString(xpp.getAttributeName(i), xpp.getAttributeValue(i));
							}
							node.value = KUtil.tweakString(xpp.getText());
							rsp.datas.add(node);
						} else if ("post".equals(xpp.getName())) {
							ReqRsp.QNode node = new ReqRsp.QNode(xpp.getName());
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								node.attr.putString(xpp.getAttributeName(i), xpp.getAttributeValue(i));
							}
							node.value = KUtil.tweakString(xpp.getText());
							//解析每个节点下多个image
							while (xpp.nextTag() != XmlPullParser.END_TAG) {
								if ("image".equals(xpp.getName())) {
									ReqRsp.QNode node_image = new ReqRsp.QNode(xpp.getName());
									for (int i = 0; i < xpp.getAttributeCount(); i++) {
										node_image.attr.putString(xpp.getAttributeName(i), xpp.getAttributeValue(i));
									}
									node.value = KUtil.tweakString(xpp.getText());
									node.children.add(parseNode(xpp));
								}
							}
							rsp.datas.add(node);
						} else if ("image".equals(xpp.getName())) {
							ReqRsp.QNode node = new ReqRsp.QNode(xpp.getName());
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								node.attr.putString(xpp.getAttributeName(i), xpp.getAttributeValue(i));
							}
							node.value = KUtil.tweakString(xpp.getText());
							rsp.datas.add(node);
						}
					} else if (et == XmlPullParser.END_TAG) {
						if ("rsp-data".equals(xpp.getName()) || "rsp_data".equals(xpp.getName()) || "response".equals(xpp.getName())) {
							ins.close();
							break;
						}
					}
				}
			} catch (Exception ex) {
				ULogger.e(ex);
			} finally {
				try {
					ins.close();
				} catch (Exception ex) {
				}
			}
		} while (false);

		// Callers always receive a data node, which is empty when no rsp-data was parsed or an
		// error came first.
		if (rsp.data == null)
			rsp.data = new ReqRsp.QNode();

		return rsp;
	}

	/**
	 * Writes a request element with cmd, sub_cmd, version and client, then act selects the extras:
	 * 0 adds the column id and code, 1 adds search and paging fields, 2 and 3 add the post type
	 * and a post id taken from column_id, 6 adds message and email, and any other value adds
	 * nothing.
	 */
	static public String buildReq(GytvReqRsp req, int act) {
		String s;
		StringWriter xmlwriter = new StringWriter();
		try {
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(xmlwriter);
			xs.startDocument("utf-8", true);
			try {
				// Indentation is optional; if the serializer rejects it, this logs at debug level
				// and continues.
				xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			} catch (Exception exx) {
				ULogger.d(exx);
			}
			xs.startTag(null, "request");

			xs.attribute(null, "cmd", req.cmd);
			xs.attribute(null, "sub_cmd", req.sub_cmd);
			xs.attribute(null, "version", req.version);
			xs.attribute(null, "client", "android");

			switch (act) {
				case 0:
					xs.attribute(null, "pid", "" + req.column_id);
					xs.attribute(null, "pcode", "" + req.code);
					break;

				case 1:
					xs.attribute(null, "flag", req.flag);
					xs.attribute(null, "kw", req.kw);
					xs.attribute(null, "post_type", req.post_type);
					xs.attribute(null, "order_by", req.order_by);
					xs.attribute(null, "page_index", "" + req.page_index);
					xs.attribute(null, "page_size", "" + req.page_size);
					xs.attribute(null, "page_total", "" + req.page_total);
					xs.attribute(null, "count_total", "" + req.count_total);
					xs.attribute(null, "column_id", "" + req.column_id);
					xs.attribute(null, "column_code", req.code);
					break;

				case 2:
				case 3:
					xs.attribute(null, "post_type", req.post_type);
					xs.attribute(null, "post_id", "" + req.column_id);
					break;
				case 6:
					xs.attribute(null, "message", req.message);
					xs.attribute(null, "emai", req.email);
					break;
				default:
					break;
			}

			xs.endTag(null, "request");
			xs.endDocument();
			xmlwriter.close();
		} catch (Exception ex) {
			ULogger.e(ex);
		}
		s = xmlwriter.toString();
		return s;
	}

	/**
	 * Must be called with the parser on a start tag; copies its attributes, recurses into each
	 * child start tag, and returns with the parser on the matching end tag.
	 */
	static private ReqRsp.QNode parseNode(XmlPullParser xpp) throws Exception {
		ReqRsp.QNode node = new ReqRsp.QNode(xpp.getName());
		for (int i = 0; i < xpp.getAttributeCount(); i++)
			node.attr.putString(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		node.value = KUtil.tweakString(xpp.getText());
		while (true) {
			int et = xpp.nextTag();
			if (et == XmlPullParser.END_TAG)
				break;
			if (et == XmlPullParser.START_TAG)
				node.children.add(parseNode(xpp));
		}
		return node;
	}

	/**
	 * Writes a node tree back as XML, writing null attribute values as empty strings and skipping
	 * empty text.
	 */
	static private void buildNode(XmlSerializer xs, ReqRsp.QNode node) throws Exception {
		xs.startTag(null, node.tag);
		for (String k : node.attr.keySet()) {
			Object v = node.attr.get(k);
			xs.attribute(null, k, v == null ? "" : v.toString());
		}
		if (!KUtil.isEmptyString(node.value))
			xs.text(node.value);
		for (ReqRsp.QNode n : node.children) {
			buildNode(xs, n);
		}
		xs.endTag(null, node.tag);
	}
}
