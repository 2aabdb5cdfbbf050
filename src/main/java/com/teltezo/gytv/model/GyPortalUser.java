/*
 * Static helpers that send requests to a portal server and wrap each reply in a GytvPortalRsp.
 * Most public methods fill a GytvReq with mod, act and fields, then call execute(). execute()
 * first asks GytvServer.checkNetConn for an early response, then builds a JSON body with
 * buildJsonString, POSTs it to GytvPortal.URL with mod and act in the query string, and hands the
 * reply to GytvBreakRspParser with the same Action code. The cmd_upfile overloads send files to
 * the media upload endpoint instead. cmd_topiclist_user and cmd_query build a ReqRsp node tree and
 * send it through request(). The class holds no fields, so no state is shared between calls.
 */
package com.teltezo.gytv.model;

import android.util.Pair;

import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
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

public class GyPortalUser {

    /**
     * Integer codes passed to execute(). Each code picks which fields buildJsonString writes and
     * is also handed to GytvBreakRspParser.parse. A code with no case in buildJsonString produces
     * a body holding only the format field.
     */
    public static class Action {
        public  static final int REGIST = 0;
        public  static final int LOGIN = 1;
        public  static final int EDIT_USER_INFO = 2;

        public  static final int CHG_PWD = 3;
        public  static final int EDIT_PHONE = 4;

        public static final int SET_AVATAR = 5;

        public static final int VERIFY_PHONE_VCODE = 6;
        public static final int GET_PHONE_CODE = 7;

        public static final int GET_USER_INFO = 8;
        public static final int FIND_PWD = 9;

        public static final int UPLOAD = 10;

        public static final int QUERY_USER_SCORE = 11;
        public static final int GET_AWARD_LIST = 12;
        public static final int AWARD_SHOW = 13;

        public static final int TOPIC_LIST = 14;
        public static final int NEWS_LIST = 15;
        public static final int NEWS_COMMIT = 16;

        public static final int GET_UNAUDITED_LIST = 17;
        public static final int GET_DOC_ITEM = 18;
        public static final int CMD_AUDIT = 19;

        //点赞、踩
        public static final int CMD_USER_ADD = 20;

        //判断是否点过赞或者踩
        public static final int QUERY_USERI_STAT = 21;
        //请求分享消息
        public static final int GET_SHARE_REQUEST = 22;
    }

    /**
     * 上传文件
     * @param mediatype 文档类型 1=视频,2=音频,其他=图片
     * @param filesPath 上传媒体文件路径
     */
    public static GytvPortalRsp cmd_upfile(int mediatype, String filesPath){
        // Holds either the early response from checkNetConn, the parsed upload reply, or the empty
        // success built below.
        GytvPortalRsp rsp;

        // A mediatype of zero or less skips the network and returns error_code 0 with data Pair(0,
        // ""), so a caller with no media still gets a usable response.
        if(mediatype>0){
            GytvReq req=new GytvReq("media");
            req.act="upload";
            // 1 maps to video and other values to image; the next check then turns 2 into audio,
            // so 3 ends up as image.
            req.type= mediatype==1 ? "video" : "image";
            if(mediatype==2){
                req.type= "audio";
            }

            // No form fields are sent with the file.
            Map<String, String> params = new HashMap<String, String>();
            File file=new File(filesPath);

            // Only a null result lets the upload proceed; a non-null one is returned unchanged.
            rsp = GytvServer.checkNetConn(req.act);
            if (rsp == null) {
                String url = GytvPortal.URL +"mod="+req.mod+"&act="+req.act+"&type="+req.type;

                // The two 0L size arguments and the null callback mean no progress is reported.
                KHttpReq.HttpRspEx hr = new KHttpReq().http_upload(url, params, file, 0L ,0L, null);

                // The body is decoded as UTF-8 only for logging; a decoding failure is swallowed
                // and does not affect the result.
                if (hr.code == 200) {
                    try {
                        ULogger.i(new String(hr.bin, "utf-8"));
                    } catch (Exception e) {}
                }

                // Parsing runs whatever the HTTP status, and the parsed name is wrapped as data
                // Pair(0, name) for the caller.
                GytvPortalRsp prsp = GytvBreakRspParser.parse(hr);
                prsp.data=Pair.create(0,prsp.name);

                rsp = prsp;
            }
        }else{
            rsp=new GytvPortalRsp();
            rsp.error_code=0;
            rsp.data=Pair.create(0,"");
        }

        return rsp;
    }

    /**
     * 上传文件-进度
     * @param mediatype 文档类型 1=视频,2=音频,其他=图片
     * @param filesPath 上传媒体文件路径
     */
    public static GytvPortalRsp cmd_upfile(int mediatype, String filesPath, long currentSize, long totalSize){
        // Same flow as the single-file upload, but it forwards the given sizes and reports
        // progress while sending.
        GytvPortalRsp rsp;

        if(mediatype>0){
            GytvReq req=new GytvReq("media");
            req.act="upload";
            req.type= mediatype==1 ? "video" : "image";
            if(mediatype==2){
                req.type= "audio";
            }

            Map<String, String> params = new HashMap<String, String>();
            File file=new File(filesPath);

            rsp = GytvServer.checkNetConn(req.act);
            if (rsp == null) {
                String url = GytvPortal.URL +"mod="+req.mod+"&act="+req.act+"&type="+req.type;

                // Inside the callback, currentSize and totalSize are the runnable's own fields,
                // not this method's parameters.
                KHttpReq.HttpRspEx hr = new KHttpReq().http_upload2(url, params, file, currentSize ,totalSize, new KHttpReq.UpdateProgressRunnable() {
                    @Override
                    public void run() {

                        // Percentage example: 512 of 1024 gives 50. If totalSize is 0, the double
                        // division gives Infinity or NaN; the int cast turns these into
                        // Integer.MAX_VALUE, which the clamp lowers to 99, or into 0.
                        int value = (int) (this.currentSize*100./this.totalSize);
                        // The value is capped at 99, so the upload itself never reports 100.
                        if (value >= 100)
                            value = 99;

                        BreakTask.publishProgress(null, value);
                    }
                });

                // Here the parse happens before the log, the reverse of the other overloads;
                // neither step depends on the other.
                GytvPortalRsp prsp = GytvBreakRspParser.parse(hr);
                prsp.data=Pair.create(0,prsp.name);

                if (hr.code == 200) {
                    try {
                        ULogger.i(new String(hr.bin, "utf-8"));
                    } catch (Exception e) {}
                }

                rsp = prsp;
            }
        }else{
            rsp=new GytvPortalRsp();
            rsp.error_code=0;
            rsp.data=Pair.create(0,"");
        }

        return rsp;
    }

    /**
     * 上传文件list
     * @param mediatype 类型 1=视频,其他=图片
     * @param filesPath 上传媒体文件路径list
     */
    public static GytvPortalRsp cmd_upfile(int mediatype, List<String> filesPath){
        // Uploads several files in one request; the returned data has the same Pair(0, name) shape
        // as the single-file form.
        GytvPortalRsp rsp;

        if(mediatype>0){
            GytvReq req=new GytvReq("media");
            req.act="upload";
            // Unlike the single-file overloads, there is no audio branch here, so mediatype 2 is
            // sent as image.
            req.type= mediatype==1 ? "video" : "image";

            Map<String, String> params = new HashMap<String, String>();
            Map<String, File> up_files=new HashMap<String, File>();
            // Files are keyed by bare file name, so two paths ending in the same name leave only
            // the later file in the map. An empty list sends an empty map.
            for(int i=0; i<filesPath.size(); i++) {
                File file = new File(filesPath.get(i));
                up_files.put(file.getName(), file);
            }

            rsp = GytvServer.checkNetConn(req.act);
            if (rsp == null) {
                String url = GytvPortal.URL +"mod="+req.mod+"&act="+req.act+"&type="+req.type;

                KHttpReq.HttpRspEx hr = new KHttpReq().http_upload(url, params, up_files);

                if (hr.code == 200) {
                    try {
                        ULogger.i(new String(hr.bin, "utf-8"));
                    } catch (Exception e) {}
                }

                GytvPortalRsp prsp = GytvBreakRspParser.parse(hr);
                prsp.data=Pair.create(0,prsp.name);

                rsp = prsp;
            }
        }else{
            rsp=new GytvPortalRsp();
            rsp.error_code=0;
            rsp.data=Pair.create(0,"");
        }

        return rsp;
    }

    /**
     * Every ReqRsp call in this class goes to the same mod=bn&act=news_commit URL on HOST_PORTAL;
     * the actual command travels in req.cmd.
     */
    public static ReqRsp request(ReqRsp req){
        return com.teltezo.comm.portal.PortalClient.request(
                KNetUtil.tweakURL("http://%s/api/index.php?mod=bn&act=news_commit", GytvPortal.HOST_PORTAL), req);
    }

    /**
     * 投稿-json
     */
    public static GytvPortalRsp requestEx(GytvReq req, List<Images> images) {
        // The caller's mod and act are overwritten, so any value the caller set there is ignored.
        req.mod= "bn";
        req.act= "news_commit";
        // The images overload of execute is used so that each Images entry becomes one element of
        // the medias array.
        GytvPortalRsp rsp=execute(req, Action.NEWS_COMMIT, images);

        return rsp;
    }

    /**
     * 获取所有专题列表
     */
    public static GytvPortalRsp cmd_topiclist(){
        GytvReq req=new GytvReq("bn");
        req.act="topic_list";

        // With TOPIC_LIST, the body carries only format and only_publish=0.
        GytvPortalRsp rsp=execute(req, GyPortalUser.Action.TOPIC_LIST);

        return rsp;
    }


    //点赞、踩
    public static GytvPortalRsp cmd_recommend(int id, String action, String type) {
        GytvReq req = new GytvReq("useri");
        req.act = "like_commit";
        req.busi_id = id;
        req.busi_type = type;
        req.action = action;

        // With CMD_USER_ADD, the body carries busi_type, busi_id and action.
        GytvPortalRsp rsp = execute(req, GyPortalUser.Action.CMD_USER_ADD);

        return rsp;
    }

    //点赞、踩
    public static GytvPortalRsp cmd_post(int id, String action, String type){
        GytvReq req=new GytvReq("useri");
        req.act="like_commit";
        req.busi_id=id;
        req.busi_type=type;
        req.action=action;

        // The request is the same like_commit as cmd_recommend, and buildJsonString writes the
        // same three fields for both codes. Only the code handed to the parser differs.
        GytvPortalRsp rsp = execute(req, GyPortalUser.Action.QUERY_USERI_STAT);

        return rsp;
    }

    //判断是否点过赞或者踩
    public static GytvPortalRsp is_liked(int id, String type){
        GytvReq req=new GytvReq("useri");
        req.act="query_useri_stat";
        req.busi_id=id;
        req.busi_type=type;

        // action is not set here, so the body carries whatever value GytvReq holds by default.
        GytvPortalRsp rsp = execute(req, GyPortalUser.Action.QUERY_USERI_STAT);

        return rsp;
    }

    //根据条件获取新闻列表（待审核、已审核）
    public static GytvPortalRsp cmd_get_doc_list(String type, int page_index) {
        GytvReq req=new GytvReq("doc");
        req.act="doc_list";
        req.type=type;
        req.page_index=page_index;

        // page_size, page_total and count_total are not set here, so GytvReq's default values are
        // sent for them.
        GytvPortalRsp rsp = execute(req, Action.GET_UNAUDITED_LIST);

        return rsp;
    }

    //分享消息请求
    public static GytvPortalRsp cmd_get_share_request(String busi_type, String busi_id) {
        GytvReq req=new GytvReq("useri");
        req.act="share_request";
        req.busi_type=busi_type;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric busi_id, before
        // any request is made.
        req.busi_id=Integer.parseInt(busi_id);

        GytvPortalRsp rsp = execute(req, Action.GET_SHARE_REQUEST);

        return rsp;
    }

    //根据ID查询新闻信息
    public static GytvPortalRsp cmd_get_audit_detail(int id){
        GytvReq req=new GytvReq("doc");
        req.act="doc_item";
        // The document id travels in topic_id; buildJsonString writes it under the key "id".
        req.topic_id=id;

        GytvPortalRsp rsp = execute(req, Action.GET_DOC_ITEM);

        return rsp;

    }

    //提交审核信息
    public static GytvPortalRsp cmd_commit_audit(int id, String state, String comment){

        GytvReq req=new GytvReq("doc");
        req.act= "audit";
        req.topic_id=id;
        req.state=state;
        req.comment=comment;

        GytvPortalRsp rsp = execute(req, Action.CMD_AUDIT);

        return rsp;
    }

    // 查询投稿列表
    public synchronized static GytvPortalRsp cmd_query_ex(int topicID, String kw, String type,
                                                          boolean onlyMe, int top, int page_index, int page_size) {
        // The method is synchronized on GyPortalUser.class, so concurrent calls of this overload
        // run one at a time. No other method here takes that lock.
        GytvReq req=new GytvReq("bn");
        req.act= "news_list";
        req.page_index=page_index;
        req.page_size=page_size;
        req.topic_id=topicID;
        req.only_me=onlyMe?1:0;
        req.top=top;
        req.kw=kw;
        req.type=type;

        GytvPortalRsp rsp = execute(req, Action.NEWS_LIST);

        return rsp;
    }

    // 查询投稿列表
    public static GytvPortalRsp cmd_query_ex(int topicID, boolean onlyMe, String orderby, int page_index) {
        // orderby is accepted but never read. Page size is fixed at 10 and type at "1", and kw and
        // top keep GytvReq's defaults.
        GytvReq req=new GytvReq("bn");
        req.act= "news_list";
        req.page_index=page_index;
        req.topic_id=topicID;
        req.page_size=10;
        req.only_me=onlyMe?1:0;
        req.type="1";

        GytvPortalRsp rsp = execute(req, Action.NEWS_LIST);

        return rsp;
    }

    /**
     * 获取所有专题列表（用户有关）
     */
    public static GytvPortalRsp cmd_topiclist_user(){
        // Builds a req-data root with one query child and sends it through request().
        ReqRsp req=new ReqRsp();
        req.cmd="topic_list";
        req.data=new ReqRsp.QNode("req-data");

        ReqRsp.QNode qnode=new ReqRsp.QNode("query");
        qnode.attr.putInt("only_me",1);//仅查询本人的

        req.data.children.add(qnode);
        ReqRsp rsp=request(req);
        GytvPortalRsp prsp = new GytvPortalRsp(rsp);

        List<MediaTopic> topics=new ArrayList<MediaTopic>();

        // On an error or an empty reply, data is an empty list rather than null. Otherwise each
        // child node becomes one MediaTopic.
        if(rsp.error==0 && rsp.data!=null && rsp.data.children.size()>0 ) {
            for (ReqRsp.QNode qnode2 : rsp.data.children) {
                topics.add(MediaTopic.parse(qnode2));
            }
        }

        prsp.data=topics;

        return prsp;
    }

    /**
     * 查询新闻
     * @param orderby 新闻排序方式，为空时按时间
     */
    public static GytvPortalRsp cmd_query(int topicID, boolean onlyMe, String orderby, int pageindex){
        ReqRsp req=new ReqRsp();
        req.cmd="query";
        req.data=new ReqRsp.QNode("req-data");

        ReqRsp.QNode qnode=new ReqRsp.QNode("query");
        qnode.attr.putInt("only_me",onlyMe?1:0);//仅查询本人的

        // The topic is sent as an int only when onlyMe is false and topicID is non-negative;
        // otherwise it is sent as a string. For example, topicID -1 becomes "-1", and onlyMe with
        // 5 becomes "5".
        if(!onlyMe && topicID >= 0) {
            qnode.attr.putInt("topic", topicID);
        } else {
            qnode.attr.putString("topic", "" + topicID);
        }

        // A null or empty orderby defaults to ordering by time.
        if(KUtil.isEmptyString(orderby)){
            qnode.attr.putString("orderby","time");
        }else{
            qnode.attr.putString("orderby", orderby);
        }


        qnode.attr.putInt("page_index", pageindex);

        req.data.children.add(qnode);
        ReqRsp rsp=request(req);

        GytvPortalRsp prsp = new GytvPortalRsp(rsp);
        RspQueryList<BreakItem> rspList = new RspQueryList<>();

        if(rsp.error==0 && rsp.data!=null && rsp.data.children.size()>0 ) {
            // Only the first child of the reply is read; it carries the paging counters and the
            // items.
            ReqRsp.QNode qnodeData=rsp.data.children.get(0);

            rspList.page_cnt=qnodeData.getInt("page_count");
            rspList.page_index=qnodeData.getInt("page_index");

            for (ReqRsp.QNode qnode1 : qnodeData.children) {
                // Children with any tag other than breaknews are skipped.
                if("breaknews".equals(qnode1.tag) ){
                    BreakItem item= BreakItem.parse(qnode1);

                    rspList.dataList.add(item);
                }
            }
        }

        // data is always a RspQueryList, and it is empty when the reply failed or held nothing.
        prsp.data = rspList;
        return prsp;
    }

    /**
     * This overload differs from the two-argument one only in passing images to buildJsonString.
     */
    private static GytvPortalRsp execute(GytvReq req, int act, List<Images> images) {
        GytvPortalRsp rsp = GytvServer.checkNetConn(req.act);
        if (rsp == null) {
            String reqjsonstr = buildJsonString(req, act, images);
            String url = GytvPortal.URL + "mod=" + req.mod + "&act=" + req.act;

            // Posts the JSON string as the body, with req.format passed through to KHttpReq.
            KHttpReq.HttpRspEx hr = new KHttpReq().postBinEx(url, reqjsonstr, null, req.format);
            if (hr.code == 200) {
                try {
                    ULogger.i(new String(hr.bin, "utf-8"));
                } catch (Exception e) {
                }
            }

            // The same Action code that chose the body fields also steers parsing.
            rsp = GytvBreakRspParser.parse(hr, act);
        }
        return rsp;
    }

    /**
     * Shared path for every request that has no image list.
     */
    private static GytvPortalRsp execute(GytvReq req, int act) {
        GytvPortalRsp rsp = GytvServer.checkNetConn(req.act);
        if (rsp == null) {
            String reqjsonstr = buildJsonString(req, act);
            String url = GytvPortal.URL + "mod=" + req.mod + "&act=" + req.act;

            KHttpReq.HttpRspEx hr = new KHttpReq().postBinEx(url, reqjsonstr, null, req.format);
            if (hr.code == 200) {
                try {
                    ULogger.i(new String(hr.bin, "utf-8"));
                } catch (Exception e) {
                }
            }

            rsp = GytvBreakRspParser.parse(hr, act);
        }
        return rsp;
    }

    /**
     * Only NEWS_COMMIT writes fields here; any other code yields {"format":"json"}.
     */
    public static String buildJsonString(GytvReq req, int act, List<Images> images) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format", "json");

            switch (act) {
                case Action.NEWS_COMMIT:
                    jsonObject.put("topic_id", req.topic_id);
                    jsonObject.put("content", req.content);
                    jsonObject.put("place", req.place);
                    jsonObject.put("source", req.source);
                    jsonObject.put("uname", req.user_name);

                    JSONArray js = new JSONArray();

                    for (Images img : images) {
                        String type = "";
                        // Media codes map as 1 to video, 2 to audio and 3 to image; any other code
                        // sends an empty media_type string.
                        switch (img.media_type) {
                            case 1:
                                type = "video";
                                break;
                            case 2:
                                type = "audio";
                                break;
                            case 3:
                                type = "image";
                                break;
                            default:
                                break;
                        }

                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("media_type", type);
                        jsonObj.put("media_url", img.media_url);
                        // Every media entry carries the same fixed description text.
                        jsonObj.put("description", "图片描述");

                        jsonObj.put("thumbnail", img.thumb_url);
                        js.put(jsonObj);
                    }

                    // The medias array is stored as its JSON text, so it arrives as a string value
                    // rather than a nested array.
                    jsonObject.put("medias", js.toString());
                    break;
            }

        } catch (JSONException e) {
            // On a JSONException, the fields written before the failure are still returned as the
            // body.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String buildJsonString(GytvReq req, int act) {

        // Used only by the NEWS_COMMIT case, which wraps a single media object.
        JSONArray js = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format", "json");

            switch (act) {
                case Action.TOPIC_LIST:
                    jsonObject.put("only_publish", 0);
                    break;

                case Action.NEWS_LIST:
                    // A null kw or type makes JSONObject.put remove the key instead of sending
                    // null.
                    jsonObject.put("kw", req.kw);
                    jsonObject.put("topic_id", req.topic_id);

                    jsonObject.put("type", req.type);

                    jsonObject.put("page_index", req.page_index);
                    jsonObject.put("page_size", req.page_size);

                    jsonObject.put("only_me", req.only_me);
                    break;

                case Action.NEWS_COMMIT:
                    jsonObject.put("topic_id", req.topic_id);
                    jsonObject.put("content", req.content);
                    jsonObject.put("place", req.place);
                    jsonObject.put("source", req.source);
                    jsonObject.put("uname", req.user_name);

                    JSONObject jsonObj = new JSONObject();

                    // req.type is sent unchanged, without the numeric-to-name mapping used by the
                    // images overload.
                    jsonObj.put("media_type", req.type);
                    jsonObj.put("media_url", req.medias);
                    jsonObj.put("description", "图片描述");

                    jsonObj.put("thumbnail", req.thumbnail);
                    js.put(jsonObj);

                    jsonObject.put("medias", js.toString());
                    break;

                case Action.GET_UNAUDITED_LIST:
                    jsonObject.put("type", req.type);
                    jsonObject.put("page_index", req.page_index);
                    jsonObject.put("page_size", req.page_size);
                    jsonObject.put("page_total", req.page_total);
                    jsonObject.put("count_total", req.count_total);
                    break;

                case Action.GET_DOC_ITEM:
                    // The value held in topic_id is sent under "id", the key used by the doc
                    // endpoints.
                    jsonObject.put("id", req.topic_id);
                    break;

                case Action.CMD_AUDIT:
                    jsonObject.put("id", req.topic_id);
                    jsonObject.put("state", req.state);
                    jsonObject.put("comment", req.comment);
                    break;

                case Action.CMD_USER_ADD:
                    jsonObject.put("busi_type", req.busi_type);
                    jsonObject.put("busi_id", req.busi_id);
                    jsonObject.put("action", req.action);
                    break;

                case Action.QUERY_USERI_STAT:
                    // Writes the same fields as CMD_USER_ADD.
                    jsonObject.put("busi_type", req.busi_type);
                    jsonObject.put("busi_id", req.busi_id);
                    jsonObject.put("action", req.action);
                    break;

                case Action.GET_SHARE_REQUEST:
                    jsonObject.put("busi_type", req.busi_type);
                    jsonObject.put("busi_id", req.busi_id);
                    // Adds a fixed client name and the app key from GytvPortal alongside the
                    // business target.
                    jsonObject.put("client", "android");
                    jsonObject.put("app_key", GytvPortal.APP_KEY);
                    break;

                // Codes with no case, such as GET_USER_INFO, send only the format field.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }
}
