/*
 * Client for an XML request/response protocol carried over HTTP POST. request serializes a ReqRsp
 * into a request document with buildReq, posts it through KHttpReq, logs the reply body and turns
 * it into a new ReqRsp with parseRsp. Parsing takes cmd, error, version and errmsg from the
 * response element, then builds the first rsp-data or rsp_data element into a QNode tree with the
 * recursive parseNode; buildNode is the recursive writer used for request data. Failures are
 * reported in errmsg instead of being thrown, and the returned data is never null.
 */
package com.teltezo.comm.portal;

import android.util.Xml;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.portal.ReqRsp.QNode;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KScreen;
import com.teltezo.comm.util.KUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PortalClient {
    /**
     * Format templates: the first takes the server error code, the second the HTTP code and a
     * detail message.
     */
    public static final String ERRMSG_SERVER = "服务端内部错误[%d]，请通知管理员！";
    public static final String ERRMSG_INNER = "网络或内部错误[%d]：%s";

    public static ReqRsp request(String url, ReqRsp req) {
        ULogger.i("PortalClient.request: " + url);
        String reqxmlstr = buildReq(req);
        ULogger.i(reqxmlstr);
        KHttpReq kreq = new KHttpReq();
        KHttpReq.HttpRspEx hr = kreq.postBinEx(url, reqxmlstr);
        if (hr.isOK()) {
            try {
                ULogger.i(new String(hr.bin, "utf-8"));
            } catch (Exception ex) {
            }
        }
        return parseRsp(hr);
    }

    public static ReqRsp parseRsp(KHttpReq.HttpRspEx hr) {
        ReqRsp rsp = new ReqRsp();
        do {
        	// A failed request, a missing body or a body shorter than 10 bytes yields only an
        	// ERRMSG_INNER message with an empty detail.
        	if (hr.isOK() && null != hr.bin && hr.bin.length >= 10) {
        		InputStream ins = new ByteArrayInputStream(hr.bin);
				try {
					XmlPullParser xpp = Xml.newPullParser();
					xpp.setInput(ins, "UTF-8");
					int eventType;
					// nextTag throws on any event other than a start or end tag, such as
					// non-whitespace text; the catch turns that into errmsg, so the loop is
					// normally left through one of the breaks.
					while ((eventType = xpp.nextTag()) != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							if ("response".equals(xpp.getName())) {
								rsp.cmd = xpp.getAttributeValue(null, "cmd");
								rsp.errmsg = "";
								rsp.error = KUtil.parseInt(xpp.getAttributeValue(null, "error"));
								rsp.version = KUtil
										.tweakString(xpp.getAttributeValue(null,
												"version"));
								// A non-zero error stops parsing before any data is read; for
								// example, error 5 with no errmsg attribute gives
								// "服务端内部错误[5]，请通知管理员！".
								if (rsp.error != 0) {
									rsp.errmsg = KUtil.tweakString(xpp.getAttributeValue(null, "errmsg"));
									if (KUtil.isEmptyString(rsp.errmsg)) {
										rsp.errmsg = String.format(KConst.LOCALE, ERRMSG_SERVER, rsp.error);
									}
									break;
								}
							} else if (("rsp-data".equals(xpp.getName())
									|| "rsp_data".equals(xpp.getName()))
									&& rsp.error == 0) {
								rsp.data = parseNode(xpp);
								// Only the first data element is parsed.
								break;
							}
						} else {
							if (eventType == XmlPullParser.END_TAG) {
								// Closing a data or response element also ends parsing.
								if ("rsp-data".equals(xpp.getName()) || "rsp_data".equals(xpp.getName()) || "response".equals(xpp.getName())) {
									break;
								}
							}
						}
					}
				} catch (Exception ex) {
					ULogger.e(ex);
					// error keeps whatever value was parsed before the exception, so it can be 0
					// while errmsg is set.
					rsp.errmsg = String.format(KConst.LOCALE, ERRMSG_INNER, hr.code, ex.getMessage());
				} finally {
					try {
						ins.close();
					} catch (Exception exx) {
					}
				}
            } else {
                rsp.errmsg = String.format(KConst.LOCALE, ERRMSG_INNER, hr.code, "");
            }
        } while (false);
        if (null == rsp.data) {
            // An empty node lets callers read data without checking for null.
            rsp.data = new QNode();
        }
        return rsp;
    }

    public static String buildReq(ReqRsp req) {
        StringWriter xmlWriter = new StringWriter();
        try {
            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(xmlWriter);
            xs.startDocument("utf-8", true);
            try {
                // Indented output is optional; a serializer that rejects the feature is logged and
                // the document is still written.
                xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            } catch (Exception exx) {
                ULogger.d(exx);
            }
            xs.startTag(null, "request");
            xs.attribute(null, "cmd", req.cmd);
            xs.attribute(null, "sub_cmd", req.sub_cmd);
            xs.attribute(null, "version", req.version);
            xs.attribute(null, "client", "android");
            // Screen type overrides the caller's device value, and the change is written back into
            // req.
            if ( KScreen.isTV ) {
            	req.device = "tv";
            } else if ( KScreen.isPad ) {
            	req.device = "pad";
            }
            xs.attribute(null, "device", req.device);
            if (req.data != null) {
                // The root node is written as a child of the request element under its own tag;
                // with no data, an empty req-data element is written instead.
                buildNode(xs, req.data);
            } else {
                xs.startTag(null, "req-data");
                xs.endTag(null, "req-data");
            }
            xs.endTag(null, "request");
            xs.endDocument();
            xmlWriter.close();
        } catch (Exception ex) {
            ULogger.e(ex);
        }
        // After an exception, whatever XML was written before the failure is returned.
        return xmlWriter.toString();
    }

    /**
     * Expects the parser to be on a START_TAG and returns once that element's END_TAG is consumed;
     * for example, <item a="1"><sub/></item> becomes node item with attribute a="1" and one child,
     * sub.
     */
    private static QNode parseNode(XmlPullParser xpp) throws Exception {
        QNode node = new QNode(xpp.getName());
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            node.attr.putString(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
        node.value = KUtil.tweakString(xpp.getText());
        int eventType;
        for (;;) {
            // Because nextTag throws on non-whitespace text, elements that contain both text and
            // children fail to parse.
            eventType = xpp.nextTag();
            if (eventType == XmlPullParser.END_TAG) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                node.children.add(parseNode(xpp));
            }
        }
        return node;
    }

    private static void buildNode(XmlSerializer xs, QNode node) throws Exception {
        xs.startTag(null, node.tag);
        for (String k : node.attr.keySet()) {
            Object v = node.attr.get(k);
            // Values are written through toString, and a null value is written as an empty
            // attribute.
            xs.attribute(null, k, v != null ? v.toString() : "");
        }
        // Text is written only when it is non-empty, before the child elements.
        if (!KUtil.isEmptyString(node.value)) {
            xs.text(node.value);
        }
        for (QNode child : node.children) {
            buildNode(xs, child);
        }
        xs.endTag(null, node.tag);
    }
}
