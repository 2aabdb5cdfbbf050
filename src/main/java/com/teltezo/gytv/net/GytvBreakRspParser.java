/*
 * Turns raw HTTP replies into GytvPortalRsp objects, either by reading attributes from an XML
 * response element or by reading a JSON body whose layout is chosen by an act number. Both entry
 * points first require status 200 and a body of at least 10 bytes; otherwise they return a
 * response with error_code -1 and a message built from the status and the transport error. The
 * JSON list results are written into static lists that each call clears and refills. The data of a
 * returned response is therefore shared with the next parse of the same act, and that parse
 * replaces it.
 */
package com.teltezo.gytv.net;

import android.util.Xml;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.entry.AuditFile;
import com.teltezo.gytv.entry.AuditFileItem;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.entry.MediaTopic;
import com.teltezo.gytv.entry.RspQueryList;
import com.teltezo.gytv.model.GytvPortalRsp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析网络HTTP结果的工具类.
 *
 */
public class GytvBreakRspParser {

    /**
     * Any other error_code, whether it comes from XML or JSON, marks a failed reply.
     */
    public static final int ERR_NOERROR = 0;//无错误
	public static List<MediaTopic> topics = new ArrayList<MediaTopic>();//--------话题列表
	public static List<AuditFile> audits = new ArrayList<AuditFile>();//----稿件列表
	public static List<AuditFileItem> auditFileItems = new ArrayList<AuditFileItem>();//------稿件Item列表
	/**
	 * Act 15 clears and refills only its dataList, and the response's data points at this whole
	 * object.
	 */
	public static RspQueryList<BreakItem> items =new RspQueryList<BreakItem>();//----新闻列表

    /**
     * 解析XML格式的响应.
     */
    public static GytvPortalRsp parse(KHttpReq.HttpRspEx hr){
    	GytvPortalRsp rsp = new GytvPortalRsp();
    	// Bodies under 10 bytes count as failures, so an empty 200 reply goes to the else branch.
    	if(hr.code == 200 && hr.bin != null && hr.bin.length >= 10){

    		System.out.println(new String(hr.bin));
			InputStream ins = new ByteArrayInputStream(hr.bin);
			try
			{
				XmlPullParser xpp =  Xml.newPullParser();
				xpp.setInput(ins, "UTF-8");

				// Starting with next() skips the START_DOCUMENT event, so the loop first sees the
				// root start tag.
				int eventType = xpp.next();
				while(eventType != XmlPullParser.END_DOCUMENT){

					switch(eventType){
					case XmlPullParser.START_TAG:

						// Only the response element's attributes are read; other start tags are
						// passed over.
						if("response".equals(xpp.getName())){
							rsp.act = xpp.getAttributeValue(null,"act");
							rsp.mod = xpp.getAttributeValue(null,"mod");
							rsp.access_token = xpp.getAttributeValue(null, "access_token");
							rsp.err_msg = "";
							rsp.error_code = KUtil.parseInt(xpp.getAttributeValue(null, "err_code"));
							rsp.down_file = xpp.getAttributeValue(null, "downfile");
							rsp.name = xpp.getAttributeValue(null, "file");
							rsp.thumbnail = xpp.getAttributeValue(null, "thumbnail");
							rsp.duration = KUtil.parseInt(xpp.getAttributeValue(null, "duration"));
							rsp.type = xpp.getAttributeValue(null, "type");
							rsp.mid = KUtil.parseInt(xpp.getAttributeValue(null, "mid"));
							rsp.host = xpp.getAttributeValue(null, "host");
							// A non-zero err_code stops parsing at once: the rest of the document
							// is not read, and rsp returns with the fields set above.
							if(rsp.error_code != ERR_NOERROR){
								rsp.err_msg = xpp.getAttributeValue(null,"err_msg");
								// The message is taken from the err_msg attribute first, then from
								// parseError's text for the code, and, if that is also empty, from
								// a generic text quoting the code; e.g. code 7 with no err_msg
								// gives a message containing [7].
								if(KUtil.isEmptyString(rsp.err_msg)){
									rsp.err_msg = parseError(rsp.error_code);
									if(rsp.err_msg.length() < 1){
										rsp.err_msg = String.format(KConst.LOCALE,"服务端内部错误[%d]，请通知管理员！", rsp.error_code);
									}
								}

								return rsp;
							}//else
						}//if

						break;//case 开始标签

					case XmlPullParser.END_TAG:

						//</rsp-data>结束标签解析完毕，返回
						if("rsp-data".equals(xpp.getName())){
							return rsp;
						}

						break;//case结束标签

					case XmlPullParser.TEXT:

						xpp.getText();

						break;//case文本
					}//switch

					eventType = xpp.next();
				}//while
			}
			catch(Exception ex){
				// A parse exception leaves rsp with whatever fields were filled before it, and marks
				// it as failed.
				ULogger.e(ex);
				rsp.error_code = -1;
				rsp.err_msg = String.format(KConst.LOCALE,"数据解析错误：%s",ex.getMessage());
			}
			finally{
				// The in-memory stream is closed whatever happened, and any error from close is
				// ignored.
				try{ins.close();}catch(Exception e){}
			}//finally
    	}
    	else{
    		rsp.error_code = -1;
    		// hr.code and hr.errmsg are quoted, so a transport failure can be told apart from an
    		// error sent by the server.
    		rsp.err_msg = String.format(KConst.LOCALE,"网络或内部错误[%d]：%s",hr.code,hr.errmsg);
    	}

    	// When neither a non-zero code nor the rsp-data end tag ends the loop, it runs to
    	// END_DOCUMENT, and rsp is returned after the finally block.
    	return rsp;
    }

    /**
     * 解析JSON格式的响应.
     * @param hr
     * @param act 请求类型
     * @return
     */
    public static GytvPortalRsp parse(KHttpReq.HttpRspEx hr,int act){
    	GytvPortalRsp rsp = new GytvPortalRsp();
    	if(hr.code == 200 && hr.bin != null && hr.bin.length >= 10){
    		try {
    			// The body is decoded as UTF-8 and handed to parserJson, whose result replaces the
    			// empty rsp.
    			String result = new String(hr.bin,"UTF-8");
    			rsp = parserJson(result, act);
    		} catch (UnsupportedEncodingException e) {
    			// UTF-8 is a charset every Java platform must support; if this catch did run, the
    			// freshly built rsp would be returned unchanged.
    			e.printStackTrace();
    		}
    	}else{
			rsp.error_code = -1;
			rsp.err_msg = String.format(KConst.LOCALE,"网络或内部错误[%d]：%s",hr.code,hr.errmsg);
    	}

		return rsp;

    }

    /*
                Json解析
      */
  	public static GytvPortalRsp parserJson(String jsondata,int act) {
  		// A fresh response is made on each call; an act that matches no case gets it back with
  		// nothing set.
  		GytvPortalRsp breakRsp = new GytvPortalRsp();
  		switch (act) {
  		
		case 14://话题列表
			try {
				// The list is cleared before parsing, so a failure part-way leaves only the topics
				// read so far in the shared list.
				topics.clear();
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				breakRsp.err_msg = jsonObject.getString("err_msg");
				breakRsp.total_count = jsonObject.getInt("total_count");
				JSONArray contentTopic = jsonObject.getJSONArray("topic");
				for(int i =0;i<contentTopic.length();i++) {
					MediaTopic topic = new MediaTopic();
					topic.id = contentTopic.optJSONObject(i).getInt("id");
					topic.name = contentTopic.optJSONObject(i).getString("name");
					topics.add(topic);
				}
				breakRsp.data = topics;
				
			} catch (Exception e) {
				e.printStackTrace();
				// Only a reply that was read as a success is turned into -1; when the server
				// already sent a non-zero err_code, e.g. 3 with no "topic" array, code 3 and the
				// server's err_msg are kept.
				if(breakRsp.error_code == ERR_NOERROR){
					breakRsp.error_code = -1;
					breakRsp.err_msg = String.format(KConst.LOCALE,"数据解析错误：%s",e.getMessage());
				}
			}
			break;
		case 15://新闻列表
			try {
				items.dataList.clear();
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				breakRsp.err_msg = jsonObject.getString("err_msg");
				// The news layout uses the key count_total where the topic layout uses
				// total_count.
				breakRsp.total_count = jsonObject.getInt("count_total");
				breakRsp.page_total = jsonObject.getInt("page_total");
				JSONArray contentNews = jsonObject.getJSONArray("news");
				for(int i =0;i<contentNews.length();i++) {
					BreakItem item=new BreakItem();
					String media =contentNews.optJSONObject(i).getString("media");
					// media is fetched as text and parsed again as a JSONArray, and its images are
					// added before the item's own fields are read.
					JSONArray jsonMedia = new JSONArray(media);
							for(int j = 0;j<jsonMedia.length();j++) {
								Images imgItem = new Images();
								imgItem.id = jsonMedia.getJSONObject(j).getInt("id");
								// The type is mapped in two steps: "image" gives 3, then "audio"
								// gives 2, and any other value keeps 1; e.g. "video" yields 1 on
								// the first line and stays 1 on the second.
								imgItem.media_type = jsonMedia.getJSONObject(j).getString("media_type").equals("image")?3:1;
								imgItem.media_type = jsonMedia.getJSONObject(j).getString("media_type").equals("audio")?2:imgItem.media_type;
								imgItem.media_url = jsonMedia.getJSONObject(j).getString("media_url");
								imgItem.thumb_url = jsonMedia.getJSONObject(j).getString("thumbnail");
								imgItem.desc = jsonMedia.getJSONObject(j).getString("description");
								item.images_item.add(imgItem);
							}
					
					
					item.id = contentNews.optJSONObject(i).getInt("id");
					item.username = contentNews.optJSONObject(i).getString("nickname");
					item.content = contentNews.optJSONObject(i).getString("content");
					item.time = contentNews.optJSONObject(i).getInt("bl_time");
					item.image_count = contentNews.optJSONObject(i).getInt("image_count");
					item.headimg = contentNews.optJSONObject(i).getString("headimg");
					item.place = contentNews.optJSONObject(i).getString("place");
					item.like_count = contentNews.optJSONObject(i).getInt("like_count");
					item.share_count = contentNews.optJSONObject(i).getInt("share_count");
					item.comment_count = contentNews.optJSONObject(i).getInt("comment_count");
					item.liked = contentNews.optJSONObject(i).getInt("liked");
					items.dataList.add(item);
				}
				breakRsp.data = items;
				
			} catch (Exception e) {
				e.printStackTrace();
				if(breakRsp.error_code == ERR_NOERROR){
					breakRsp.error_code = -1;
					breakRsp.err_msg = String.format(KConst.LOCALE,"数据解析错误：%s",e.getMessage());
				}
			}
			break;
		case 16:
			try {
				// Acts 16, 19, 21 and 22 only log exceptions, so a missing field leaves error_code
				// as already read, or at its default, instead of setting -1.
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				breakRsp.err_msg = jsonObject.getString("err_msg");
				breakRsp.act = jsonObject.getString("act");
				breakRsp.mod = jsonObject.getString("mod");
				// This break leaves the switch directly; the one after the catch is reached only
				// when an exception was thrown.
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 17://媒体审核稿件列表
			try {
				// Cleared before parsing, like the topic list, and also handed out as the
				// response's data.
				audits.clear();
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				breakRsp.err_msg = jsonObject.getString("err_msg");
				breakRsp.total_count = jsonObject.getInt("count_total");
				// Unlike acts 14 and 15, act 17 also records page_index.
				breakRsp.page_total = jsonObject.getInt("page_total");
				breakRsp.page_index = jsonObject.getInt("page_index");
				JSONArray contentDoc = jsonObject.getJSONArray("doc");
				for(int i =0;i<contentDoc.length();i++) {
					AuditFile item=new AuditFile();
					item.id = contentDoc.optJSONObject(i).getInt("id");
					item.title = contentDoc.optJSONObject(i).getString("title");
					item.doc_source = contentDoc.optJSONObject(i).getString("doc_source");
					item.media_type = contentDoc.optJSONObject(i).getString("media_type");
					item.media_file = contentDoc.optJSONObject(i).getString("media_file");
					item.create_uname = contentDoc.optJSONObject(i).getString("create_uname");
					item.create_time = contentDoc.optJSONObject(i).getString("create_time");
					item.send_time = contentDoc.optJSONObject(i).getString("send_time");
					item.expect_audit_time = contentDoc.optJSONObject(i).getString("expect_audit_time");
					item.state = contentDoc.optJSONObject(i).getString("state");
					item.audit_time = contentDoc.optJSONObject(i).getString("audit_time");
					item.thumb = contentDoc.optJSONObject(i).getString("thumb");
					audits.add(item);
				}
				breakRsp.data = audits;
				
			} catch (Exception e) {
				e.printStackTrace();
				if(breakRsp.error_code == ERR_NOERROR){
					breakRsp.error_code = -1;
					breakRsp.err_msg = String.format(KConst.LOCALE,"数据解析错误：%s",e.getMessage());
				}
			}
			break;
			
		case 18:
			try {
				auditFileItems.clear();
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				breakRsp.err_msg = jsonObject.getString("err_msg");
				breakRsp.act = jsonObject.getString("act");
				breakRsp.mod = jsonObject.getString("mod");
				// Act 18 reads one document's fields from the top level of the reply, and its
				// review history from the "track" array.
				AuditFile audit = new AuditFile();
				audit.id = jsonObject.getInt("id");
				audit.title = jsonObject.getString("title");
				audit.media_type = jsonObject.getString("media_type");
				audit.media_file = jsonObject.getString("media_file");
				audit.doc_source = jsonObject.getString("doc_source");
				audit.create_uname = jsonObject.getString("create_uname");
				audit.send_time = jsonObject.getString("send_time");
				audit.expect_audit_time = jsonObject.getString("expect_audit_time");
				audit.audit_time = jsonObject.getString("audit_time");
				audit.state = jsonObject.getString("state");
				audit.doc_url = jsonObject.getString("doc_url");
				JSONArray contentAuditItem = jsonObject.getJSONArray("track");
				for(int i =0;i<contentAuditItem.length();i++) {
					AuditFileItem item=new AuditFileItem();
					// Each history entry's title holds the audit_comment text and its state holds
					// the audit_state value.
					item.title = contentAuditItem.optJSONObject(i).getString("audit_comment");
					item.audit_time = contentAuditItem.optJSONObject(i).getString("audit_time");
					item.audit_uname = contentAuditItem.optJSONObject(i).getString("audit_uname");
					item.state = contentAuditItem.optJSONObject(i).getString("audit_state");
					auditFileItems.add(item);
				}
				// items points at the shared static list, which the next act 18 parse clears.
				audit.items = auditFileItems;
				breakRsp.data = audit;
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if(breakRsp.error_code == ERR_NOERROR){
					breakRsp.error_code = -1;
					breakRsp.err_msg = String.format(KConst.LOCALE,"数据解析错误：%s",e.getMessage());
				}
			}
			break;
			
		case 21:
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				// Act 21 reads only err_code and liked; err_msg is not read from this reply.
				breakRsp.liked = jsonObject.getInt("liked");
				break;
			}catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 22:
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				breakRsp.error_code = jsonObject.getInt("err_code");
				// Act 22 requires all three share fields; if any is missing, the remaining ones
				// stay unset.
				breakRsp.share_text = jsonObject.getString("share_text");
				breakRsp.share_image_url = jsonObject.getString("share_image_url");
				breakRsp.share_url = jsonObject.getString("share_url");
				break;
			}catch(Exception e) {
				e.printStackTrace();
			}
			break;

		case 19://提交审核
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				// Act 19 reads only the status pair, err_code and err_msg, and sets no data.
				breakRsp.error_code = jsonObject.getInt("err_code");
				breakRsp.err_msg = jsonObject.getString("err_msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
  		return breakRsp;
  	}

	  	/**
	  	 * 将错误代码转化成错误信息.
	  	 * @param error
	  	 * @return
	  	 */
	  	public static String parseError(final int error){
	  		String msg = "";
	  		switch(error){

	  		}

	  	return msg;
	  	}

}
