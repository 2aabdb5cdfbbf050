/*
 * Builds and sends the break-news portal requests: media upload, report commit, topic and report
 * lists, document audit, and like or dislike actions. Most commands fill a GytvReq with mod, act
 * and fields, then a private execute overload checks the connection, turns the request into a JSON
 * body through buildJsonString keyed on an Action code, posts it to GytvPortal.URL with mod and
 * act in the query string, and hands the HTTP response to GytvBreakRspParser with the same code.
 * cmd_topiclist_user and cmd_query instead send a ReqRsp node tree through PortalClient and wrap
 * the parsed list in a GytvPortalRsp. The upload methods send multipart uploads and put the parsed
 * name into a Pair. All members are static and share no state.
 */
package com.teltezo.gytv.model;

import android.util.Pair;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.portal.PortalClient;
import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.entry.BreakItem;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.entry.MediaTopic;
import com.teltezo.gytv.entry.RspQueryList;
import com.teltezo.gytv.net.GytvBreakRspParser;
import com.teltezo.gytv.net.GytvReq;
import com.teltezo.gytv.net.GytvServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料相关协议
 *
 */
public class GyPortalUserBreak {
    /**
     * Integer codes that choose which fields buildJsonString writes and tell GytvBreakRspParser
     * how to read the reply; codes without a case in buildJsonString produce a body holding only
     * "format":"json".
     */
    public static class Action {
        public static final int REGIST = 0;// 注册
        public static final int LOGIN = 1; // 登陆
        public static final int EDIT_USER_INFO = 2; // 编辑用户信息
        public static final int CHG_PWD = 3;// 修改密码
        public static final int EDIT_PHONE = 4; // 修改手机号
        public static final int SET_AVATAR = 5; // 设置用户头像
        public static final int VERIFY_PHONE_VCODE = 6;// 验证验证码
        public static final int GET_PHONE_CODE = 7;// 发送短信验证码
        public static final int GET_USER_INFO = 8; // 获取用户信息
        public static final int FIND_PWD = 9;// 找回密码
        public static final int UPLOAD = 10;// 上传文件
        public static final int QUERY_USER_SCORE = 11;// 获取积分
        public static final int GET_AWARD_LIST = 12;//获取奖品
        public static final int AWARD_SHOW = 13;//兑奖
        public static final int TOPIC_LIST = 14; // 专区列表
        public static final int NEWS_LIST = 15; // 专区下爆料列表
        public static final int NEWS_COMMIT = 16;// 添加爆料

        public static final int GET_UNAUDITED_LIST = 17;// 获取未审核爆料列表
        public static final int GET_DOC_ITEM = 18;// 获取未审核爆料
        public static final int CMD_AUDIT = 19; // 审核爆料
        public static final int CMD_USER_ADD = 20; // 用户赞或踩
        public static final int QUERY_USERI_STAT = 21; // 查询用户是否赞或踩过
    }

    /**
     * A mediatype of zero or less returns a success response with an empty name and sends nothing;
     * 1 uploads as "video" and any other positive value, e.g. 2 or 3, as "image".
     */
    public static GytvPortalRsp cmd_upfile(int mediatype, String filesPath) {
        GytvPortalRsp prsp;
        if (mediatype > 0) {
            GytvReq req = new GytvReq("media");
            req.act = "upload";
            req.type = mediatype == 1 ? "video" : "image";

            Map<String, String> params = new HashMap<String, String>();

            File file = new File(filesPath);
            // A non-null result from checkNetConn is returned as is, so no upload is made and data
            // is not replaced by a Pair.
            prsp = GytvServer.checkNetConn(req.act);
            if (prsp==null) {
                String url = GytvPortal.URL + "mod="+req.mod+"&act="+req.act+"&type=" + req.type;
                KHttpReq.HttpRspEx hr = new KHttpReq().http_upload(url, params, file, 0L,0L,null);
                // The body is logged as UTF-8 text only on HTTP 200 and any decoding error is
                // ignored; the parser still runs for every status code.
                if (hr.code==200)
                {
                    try {
                        ULogger.i(new String(hr.bin, "utf-8"));
                    }catch (Exception e){}
                }
                prsp = GytvBreakRspParser.parse(hr);
                // Callers read the result as Pair(0, name), where name is the field the parser
                // filled from the reply.
                prsp.data = Pair.create(0, prsp.name);
            }
        } else {
            prsp = new GytvPortalRsp();
            prsp.error_code = 0;
            prsp.data = Pair.create(0, "");
        }
        return prsp;
    }

    /**
     * Same flow as the single-file upload, but every path is sent in one multipart request.
     */
    public static GytvPortalRsp cmd_upfile(int mediatype, List<String> filesPath) {
        GytvPortalRsp prsp;
        if (mediatype > 0) {
            GytvReq req = new GytvReq("media");
            req.act = "upload";
            req.type = mediatype == 1 ? "video" : "image";

            Map<String, String> params = new HashMap<String, String>();
            Map<String, File> upFiles = new HashMap<String, File>();
            for (int i=0; i<filesPath.size(); i++) {
                File file = new File(filesPath.get(i));
                // Files are keyed by file name, so two paths ending in the same name, e.g. a/x.jpg
                // and b/x.jpg, keep only the later file.
                upFiles.put(file.getName(), file);
            }

            prsp = GytvServer.checkNetConn(req.act);
            if (prsp==null) {
                String url = GytvPortal.URL + "mod="+req.mod+"&act="+req.act+"&type=" + req.type;
                KHttpReq.HttpRspEx hr = new KHttpReq().http_upload(url, params, upFiles);
                if (hr.code==200)
                {
                    try {
                        ULogger.i(new String(hr.bin, "utf-8"));
                    }catch (Exception e){}
                }
                prsp = GytvBreakRspParser.parse(hr);
                prsp.data = Pair.create(0, prsp.name);
            }
        } else {
            prsp = new GytvPortalRsp();
            prsp.error_code = 0;
            prsp.data = Pair.create(0, "");
        }
        return prsp;
    }

    public static ReqRsp request(ReqRsp req){
        // Sends a node-tree request to the bn/news_commit path on HOST_PORTAL; the %s in the
        // template takes the host.
        return PortalClient.request(KNetUtil.tweakURL("http://%s/api/index.php?mod=bn&act=news_commit", GytvPortal.HOST_PORTAL), req);
    }

    public static GytvPortalRsp requestEx(GytvReq req, List<Images> images){
        // mod and act are overwritten whatever the caller set, so the images overload of
        // buildJsonString always builds a commit body.
        req.mod = "bn";
        req.act = "news_commit";
        return execute(req,Action.NEWS_COMMIT,images);
    }


    /**获取爆料专区列表*/
    public static GytvPortalRsp cmd_topiclist(){
        GytvReq req = new GytvReq("bn");
        req.act = "topic_list";
        return execute(req,Action.TOPIC_LIST);
    }

    /**
     * 赞或踩爆料
     * @param id 爆料id
     */
    public static GytvPortalRsp cmd_recommend(int id , String action , String type){
        // id, action and type go unchanged into busi_id, action and busi_type; the reply is parsed
        // as CMD_USER_ADD.
        GytvReq req = new GytvReq("useri");
        req.act = "like_commit";
        req.busi_id = id;
        req.busi_type = type;
        req.action = action;
        return execute(req, Action.CMD_USER_ADD);
    }

    /**
     * Sends the same like_commit body as cmd_recommend, since buildJsonString writes identical
     * fields for both codes; only the reply is parsed differently, as QUERY_USERI_STAT.
     */
    public static GytvPortalRsp cmd_post(int id , String action , String type){
        GytvReq req = new GytvReq("useri");
        req.act = "like_commit";
        req.busi_id = id;
        req.busi_type = type;
        req.action = action;
        return execute(req,Action.QUERY_USERI_STAT);
    }

    /**
     * 查询当前用户是否赞或踩过的爆料
     */
    public static GytvPortalRsp is_liked(int id , String type){
        // req.action is not set here, so the body carries whatever action value GytvReq holds
        // after construction.
        GytvReq req = new GytvReq("useri");
        req.act = "query_useri_stat";
        req.busi_id = id;
        req.busi_type = type;
        return execute(req,Action.QUERY_USERI_STAT);
    }


    /**获取待审核列表*/
    public static GytvPortalRsp cmd_get_doc_list(String type ,int page_index){
        // page_size, page_total and count_total are not set here, yet buildJsonString writes all
        // three from the request's existing values.
        GytvReq req = new GytvReq("doc");
        req.act = "doc_list";
        req.type=type;
        req.page_index = page_index;
        return execute(req,Action.GET_UNAUDITED_LIST);
    }

    /**获取待审核详情*/
    public static GytvPortalRsp cmd_get_audit_detail(int id){
        GytvReq req = new GytvReq("doc");
        req.act = "doc_item";
        // The document id travels in topic_id; buildJsonString sends it under the key "id".
        req.topic_id =id;
        return execute(req,Action.GET_DOC_ITEM);
    }

    /**审核(通过或驳回) id:文档的id */
    public static GytvPortalRsp cmd_commit_audit(int id, String state, String comment){
        GytvReq req = new GytvReq("doc");
        req.act = "audit";
        // state and comment are passed through as given and sent as "state" and "comment".
        req.topic_id = id;
        req.state = state;
        req.comment = comment;
        return execute(req,Action.CMD_AUDIT);
    }

    /**
     * 获取某一专区下的爆料列表，每页10条
     */
    public static GytvPortalRsp cmd_query_ex(int topicID, boolean onlyMe, String orderby, int page_index)
    {
        GytvReq req = new GytvReq("bn");
        req.act = "news_list";
        req.page_index  = page_index;
        req.topic_id = topicID;
        // Page size is fixed at 10, and onlyMe is sent as 1 or 0.
        req.page_size = 10;
        req.only_me = onlyMe ? 1:0;
        return execute(req,Action.NEWS_LIST);
    }

    //获取当前用户的专区列表
    public static GytvPortalRsp cmd_topiclist_user() {
        ReqRsp req = new ReqRsp();
        req.cmd = "topic_list";
        req.data = new ReqRsp.QNode("req-data");
        ReqRsp.QNode n = new ReqRsp.QNode("query");
        // The single query child always asks for only_me=1.
        n.attr.putInt("only_me",1);
        req.data.children.add(n);

        ReqRsp rsp = PortalClient.request(KNetUtil.tweakURL("http://%s/api/index.php?mod=bn&act=news_commit", GytvPortal.HOST_PORTAL), req);
        GytvPortalRsp prsp = new GytvPortalRsp(rsp);

        List<MediaTopic> lst = new ArrayList<MediaTopic>();
        // The do-while(false) lets break skip parsing; on an error code, null data or no children,
        // data is an empty list rather than null.
        do {
            if (rsp.error != 0 || rsp.data == null || rsp.data.children.size() <= 0)
                break;

            for (ReqRsp.QNode nd : rsp.data.children) {
                // Each child node of the reply becomes one MediaTopic, in reply order.
                MediaTopic r = MediaTopic.parse(nd);
                lst.add(r);
            }
        } while (false);

        prsp.data = lst;
        return prsp;
    }

    /** 获取爆料列表*/
    public static GytvPortalRsp cmd_query(int topicID, boolean onlyMe, String orderby, int page_index)
    {
        ReqRsp req = new ReqRsp();
        req.cmd = "query";
        req.data = new ReqRsp.QNode("req-data");
        ReqRsp.QNode n = new ReqRsp.QNode("query");
        n.attr.putInt("only_me",onlyMe?1:0);
        // The topic goes as a string when onlyMe is set or the id is negative, e.g. -1 becomes
        // "-1", and as an int otherwise, e.g. 5.
        if (onlyMe || topicID < 0)
            n.attr.putString("topic", ""+topicID);
        else
            n.attr.putInt("topic",topicID);
        // An empty or null orderby falls back to "time".
        if (KUtil.isEmptyString(orderby))
            n.attr.putString("orderby", "time");
        else
            n.attr.putString("orderby", orderby);
        n.attr.putInt("page_index",page_index);

        req.data.children.add(n);

        ReqRsp rsp = request(req);
        GytvPortalRsp prsp = new GytvPortalRsp(rsp);

        RspQueryList<BreakItem> info_list = new RspQueryList<BreakItem>();
        do
        {
            if (rsp.error!=0 || rsp.data==null || rsp.data.children.size()<=0)
                break;

            // Only the first child of the reply is read; it supplies page_count and page_index,
            // and its children hold the items.
            n = rsp.data.children.get(0);
            info_list.page_cnt = n.getInt("page_count");
            info_list.page_index = n.getInt("page_index");
            for (ReqRsp.QNode nd : n.children)
            {
                // Only children tagged "breaknews" become BreakItems; other tags are skipped.
                if ("breaknews".equals(nd.tag)) {
                    BreakItem r = BreakItem.parse(nd);
                    info_list.dataList.add(r);
                }
            }
        }while (false);

        // On failure data is an empty RspQueryList, so callers never get null here.
        prsp.data = info_list;
        return prsp;
    }

    /**
     * 需要新增图片的爆料请求
     */
    private static GytvPortalRsp execute(GytvReq req, int act, List<Images> images){
        // Same steps as the two-argument execute, but the body also lists the given images.
        GytvPortalRsp prsp = GytvServer.checkNetConn(req.act);
        if (prsp==null) {
            String reqjsonstr = buildJsonString(req, act,images);
            String url = GytvPortal.URL + "mod=" + req.mod+"&act="+req.act;

            // postBinEx sends the JSON text as the body with no extra headers and the request's
            // own format.
            KHttpReq.HttpRspEx hr = new KHttpReq().postBinEx(url, reqjsonstr, null, req.format);
            if (hr.code == 200) {
                try {
                    ULogger.i(new String(hr.bin, "utf-8"));
                } catch (Exception e) {
                }
            }
            // The reply is parsed with the same Action code used to build the body, whatever the
            // HTTP status.
            prsp = GytvBreakRspParser.parse(hr,act);
        }
        return prsp;
    }

    private static GytvPortalRsp execute(GytvReq req, int act){
        // A non-null result from checkNetConn means no request is sent, and that result is
        // returned.
        GytvPortalRsp prsp = GytvServer.checkNetConn(req.act);
        if (prsp==null) {
            String reqjsonstr = buildJsonString(req, act);
            String url = GytvPortal.URL + "mod=" + req.mod+"&act="+req.act;

            KHttpReq.HttpRspEx hr = new KHttpReq().postBinEx(url, reqjsonstr, null, req.format);
            if (hr.code == 200) {
                try {
                    ULogger.i(new String(hr.bin, "utf-8"));
                } catch (Exception e) {
                }
            }
            prsp = GytvBreakRspParser.parse(hr,act);
        }
        return prsp;
    }

    /**新增图片或音频请求*/
    public static String buildJsonString(GytvReq req, int act , List<Images> images)
    {
        // Only NEWS_COMMIT fills fields here; any other code gives a body of just "format":"json".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format", "json");
            switch (act){
                case Action.NEWS_COMMIT: {
                    jsonObject.put("topic_id",req.topic_id);
                    jsonObject.put("content",req.content);
                    jsonObject.put("place",req.place);
                    jsonObject.put("source",req.source);
                    jsonObject.put("uname",req.user_name);
                    JSONArray js = new JSONArray();
                    // images must be non-null for NEWS_COMMIT, since the loop reads it directly;
                    // an empty list sends "medias":"[]".
                    for (Images img : images){
                        String type = "";
                        // media_type 1 maps to video, 2 to audio and 3 to image; any other value
                        // is sent as an empty string.
                        switch (img.media_type){
                            case 1:
                                type = "video";break;
                            case 2:
                                type = "audio";break;
                            case 3:
                                type = "image";break;
                        }
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("media_type",type);
                        jsonObj.put("media_url",img.media_url);
                        jsonObj.put("description","图片描述");
                        jsonObj.put("thumbnail",img.thumb_url);
                        js.put(jsonObj);
                    }
                    // medias holds the array's JSON text as a string value, e.g.
                    // "medias":"[{...}]", not a nested array.
                    jsonObject.put("medias",js.toString());
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Writes the fields of each Action code in turn; unlisted codes give only "format":"json".
     */
    public static String buildJsonString(GytvReq req, int act)
    {
        JSONArray js = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format", "json");
            switch (act){
                case Action.TOPIC_LIST:{
                   // The topic list body always asks with only_publish set to 0.
                   jsonObject.put("only_publish",0);
                }
                break;
                case Action.NEWS_LIST:{
                    jsonObject.put("topic_id",req.topic_id);
                    jsonObject.put("page_index",req.page_index);
                    jsonObject.put("page_size",req.page_size);
                    jsonObject.put("only_me",req.only_me);
                }break;
                case Action.NEWS_COMMIT:{
                    jsonObject.put("topic_id",req.topic_id);
                    jsonObject.put("content",req.content);
                    jsonObject.put("place",req.place);
                    jsonObject.put("source",req.source);
                    jsonObject.put("uname",req.user_name);
                    // A commit without an images list carries one media entry built from req.type,
                    // req.medias and req.thumbnail.
                    JSONArray jsons = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("media_type",req.type);
                    jsonObj.put("media_url",req.medias);
                    jsonObj.put("description","图片描述");
                    jsonObj.put("thumbnail",req.thumbnail);
                    jsons.put(jsonObj);
                    jsonObject.put("medias",jsons.toString());
                }
                break;
                case Action.GET_UNAUDITED_LIST:{
                    jsonObject.put("type",req.type);
                    jsonObject.put("page_index",req.page_index);
                    jsonObject.put("page_size",req.page_size);
                    jsonObject.put("page_total",req.page_total);
                    jsonObject.put("count_total",req.count_total);
                }break;
                case Action.GET_DOC_ITEM:{
                    jsonObject.put("id",req.topic_id);
                }break;
                case Action.CMD_AUDIT:{
                    jsonObject.put("id",req.topic_id);
                    jsonObject.put("state",req.state);
                    jsonObject.put("comment",req.comment);
                }
                break;
                // CMD_USER_ADD and QUERY_USERI_STAT write the same three fields, busi_type,
                // busi_id and action.
                case Action.CMD_USER_ADD:{
                    jsonObject.put("busi_type",req.busi_type);
                    jsonObject.put("busi_id",req.busi_id);
                    jsonObject.put("action",req.action);
                }break;
                case Action.QUERY_USERI_STAT:{
                    jsonObject.put("busi_type",req.busi_type);
                    jsonObject.put("busi_id",req.busi_id);
                    jsonObject.put("action",req.action);
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
