/*
 * Static facade over the portal server's HTTP endpoints: each query or command method fills a
 * GytvReqRsp, and most of them pass it to media_request. media_request adds the area code through
 * makeUrl, calls PortalClient.request with an Action code (or -1 for cmd-style requests) and
 * copies the reply into a PortalMediaListRsp. The user methods call PortalClient.request directly
 * and wrap the reply in a PortalObjectRsp. HOST_PORTAL is shared mutable state: ping sets it, and
 * get_text formats its URLs with it, so ping should run before get_text. query_ad also keeps a
 * splash-image cache on disk, and loadSplashImages reads its index file.
 */
package com.teltezo.gytv.model;

import android.content.Context;
import android.os.Bundle;

import com.teltezo.baselibs.utils.KUtils;
import com.teltezo.comm.ULogger;
import com.teltezo.comm.net.KHttpReq;
import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KFileUtil;
import com.teltezo.comm.util.KMediaUtil;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.comm.util.KStorage;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaQuery;
import com.teltezo.gytv.entry.UserInfo;
import com.teltezo.gytv.net.ExWebUtil;

import java.io.File;

import org.joda.time.DateTime;

/**
 * 主服务端口综合访问，
 * 内部全部是静态方法，所以端口方法可以随意调用
 */
public class GytvPortal {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = ExWebUtil.APPKEY;
    public static final String URL = ExWebUtil.URL;
    private static final String PORTAL_YATV = "portal.example";
    /**
     * The %s in these templates stands for the portal host; get_text shows the pattern of filling
     * it with String.format and HOST_PORTAL.
     */
    public static final String URL_UPLOAD = "http://%s/tvportal/ufupload.php?m=upload&format=xml";//上传端口
    public static final String URL_USER = "http://%s/tvportal/portal.php?m=yaantv&f=user";//登入验证的端口
    public static final String URL_BREAKNEWS = "http://%s/api/index.php?mod=bn&act=news_commit";//爆料添加端口地址
    public static final String URL_UPLOAD_LOGO = "http://%s/tvportal/ufupload.php?m=upload&cmd=get_cate_logo&cate_id=";//logo
    public static final String URL_BREAKNEWS_LOGO = "http://%s/tvportal/ufupload.php?m=breaknews&cmd=get_cate_logo&cate_id=";//爆料logo
    public static final String URL_BREAKNEWS_UP = "http://%s/tvportal/portal.php?m=breaknews&f=upload";//爆料Audio/Video端口地址
    public static final String URL_VERSION_UPDATE = "http://%s/tvportal/portal.php?m=yaantv&f=check_update&name=yavms";//校验更新
    public static final String URL_TV_LIVE = "http://%s/tvportal/tv.php?";//直播
    /**
     * 以下为各种访问接口的端口地址
     */
    public static final String URL_TOP_IMAGES = URL + "mod=cms&act=query_post_list&app_key=" + APP_KEY;
    /**
     * Same URL as URL_TOP_IMAGES; query_emergency sets it apart only by the start_time parameter
     * it appends.
     */
    public static final String URL_EMERYENCY = URL + "mod=cms&act=query_post_list&app_key=" + APP_KEY;
    public static final String URL_MEDIAS = URL + "mod=cms&act=query_column_list&app_key=" + APP_KEY;
    public static final String URL_GET_IMAGES = URL + "mod=cms&act=query_post_info&app_key=" + APP_KEY;
    public static final String URL_CHECK_DOC = URL + "mod=doc&act=check_doc&app_key=" + APP_KEY;//稿件
    public static final String URL_GET_BREAK_COUNT = URL + "mod=bn&act=my_news_count&app_key=" + APP_KEY;//爆料
    public static final String URL_ABOUT = URL + "mod=app&act=about&app_key=" + APP_KEY;//关于
    public static final String URL_IDEA_RETURN = URL + "mod=app&act=feedback&app_key=" + APP_KEY;//意见反馈
    public static final String URL_CHECK_UPDATE = URL + "mod=app&act=check_update&app_key=" + APP_KEY;//检查更新

    /**
     * Starts at the default host; ping replaces it with the server's answer, or resets it to the
     * default when the lookup throws.
     */
    public static String HOST_PORTAL = PORTAL_YATV;
    /**
     * 远程Portal服务器ping轮询以动态获取代理服务器的IP
     * @param context
     */
    public static void ping(Context context){
        // Any failure in the outer block, such as a network error in the svrip.php request, resets
        // HOST_PORTAL to the default rather than keeping the host read from the file.
        try {
            String srcip = PORTAL_YATV;
            try{
                // An optional host override on the SD card; any error reading it is swallowed, so
                // srcip stays at the default.
                byte[] bytes = KFileUtil.readFile(KStorage.getSdCardPath() + "/yatv_svrip.txt");
                if (bytes.length>0){srcip = new String(bytes, "ISO-8859-1").trim();}
            }catch (Exception e){}
            String url_svrip = String.format("http://%s/tvportal/svrip.php", srcip);
            String portal_host = new KHttpReq().get(url_svrip).trim();
            // An empty reply leaves HOST_PORTAL at whatever value it already had, not necessarily
            // the default.
            if (portal_host.length() > 0) HOST_PORTAL = portal_host;
        }catch(Exception e) {
            HOST_PORTAL = PORTAL_YATV;
        };
        ULogger.i("==============================================");
        ULogger.i("=    YATV Portal-Server HOST = "+HOST_PORTAL+"     =");
        ULogger.i("==============================================");
    }

    /**
     * 如果存在地区编号,则拼接url
     * @param xurl 接口地址
     * @return 拼接后的URL
     */
    public static String makeUrl(String xurl) {
        // Appends area_code only while the application has a current area; otherwise the URL is
        // returned unchanged. media_request routes every request URL through here.
        if (ExAPPlication.getApplication().getCurArea() != null) {
            xurl = KUtils.appendUrlParameter(xurl, "area_code", ExAPPlication.getApplication().getCurArea().getArea_code());
        }
        return xurl;
    }

    /**
     * String keys for content types; get_text acts only on the values of ABOUT and CONTACT.
     */
    public static final class QueryType {
        public static final String COLUMN    = "column";
        public static final String NEWS      = "news";         //新闻端口
        public static final String SPECIAL   = "special";      //专题
        public static final String BREAKS    = "breaks";       //爆料
        public static final String DISTRICT  = "district";     //地方
        public static final String VARIETY   = "variety";      //综艺
        public static final String BBS       = "bbs";          //论坛
        public static final String ACTIVITY  = "activity";     //活动
        public static final String CLOUDTV   = "cloudtv";      //直播
        public static final String ABOUT     = "about";        //关于
        public static final String CONTACT   = "contact";      //联系我们
    }

    /**端口类型*/
    public static final class Action {
        /**
         * Passed as the act argument of PortalClient.request; the cmd-style requests
         * (query_subtype, query_label, query_ad, media_action) pass -1 instead.
         */
        public static final int QUERY_COLUMN_LIST = 0;
        public static final int QUERY_POST_LIST   = 1;
        public static final int QUERY_IMAGES      = 2;
        public static final int QUERY_ARTICLE     = 3;
        public static final int CHECK_DOC         = 4;
        public static final int CMD_ABOUT         = 5;
        public static final int CMD_IDEA_RETURN   = 6;
        public static final int CMD_CHECK_UPDATE  = 7;
        public static final int GET_BREAK_COUNT   = 8;
    }

    /**
     * 查询头条新闻
     * @param type
     * @param subtype
     * @return
     */
    public static PortalMediaListRsp query_top(String type, int subtype) {
        // Setting topline is what makes query_list send flag "f"; query_list does not read q.type.
        MediaQuery q = new MediaQuery(type, subtype);//实体映射
        q.topline = true;	//头条
        q.type = type;	//获取数据类型如news...
        q.subtype = subtype;	//获取栏目id
        return query_list(q);
    }

    /**
     * 根据请求获取栏目信息
     * @param post_type
     * @param id
     * @param action
     * @return
     */
    public static PortalMediaListRsp query_info(String post_type, int id ,int action) {
        // Unlike the other wrappers, the caller chooses the action code sent with URL_GET_IMAGES.
        GytvReqRsp req = new GytvReqRsp();
        req.post_type = post_type;
        req.column_id = id;
        return media_request(req, URL_GET_IMAGES, action);
    }

    /**
     * 判断是否有新的稿件
     * @return
     */
    public static PortalMediaListRsp check_doc() {
        // A null request object is handed to PortalClient.request; the URL and action alone
        // identify the call.
        return media_request(null, URL_CHECK_DOC, Action.CHECK_DOC);
    }

    /**
     * 查看爆料数量
     * @return
     */
    public static PortalMediaListRsp get_break_count() {
        return media_request(null, URL_GET_BREAK_COUNT, Action.GET_BREAK_COUNT);
    }

    /**
     * 获取关于信息
     * @return
     */
    public static PortalMediaListRsp get_about() {
        return media_request(null, URL_ABOUT, Action.CMD_ABOUT);
    }

    /**
     * 检查版本更新
     * @return
     */
    public static PortalMediaListRsp check_update() {
        return media_request(null, URL_CHECK_UPDATE, Action.CMD_CHECK_UPDATE);
    }

    /**
     * 意见反馈功能
     * @param message   意见
     * @param email     邮箱地址
     * @return
     */
    public static PortalMediaListRsp idea_return(String message, String email) {
        GytvReqRsp req = new GytvReqRsp();
        req.message = message;
        req.email = email;
        return media_request(req, URL_IDEA_RETURN, Action.CMD_IDEA_RETURN);
    }

    /**
     * 查询新闻
     * @param query
     * @return
     */
    public static PortalMediaListRsp query_list(MediaQuery query) {
        GytvReqRsp req = new GytvReqRsp();
        // Without topline the flag stays "" from the GytvReqRsp constructor; the column id is
        // taken from query.subtype.
        if(query.topline)
            req.flag = "f";
        req.column_id = query.subtype;
        req.page_index = query.page_index;
        req.page_size = query.page_size;
        return media_request(req, URL_TOP_IMAGES, Action.QUERY_POST_LIST);
    }

    /**
     * 同步锁机制，根据查询出新闻列表
     * @param query
     * @return
     */
    public synchronized static PortalMediaListRsp queryPostList(MediaQuery query) {
        // Synchronized on the GytvPortal class, so concurrent calls of this method run one at a
        // time; the other query methods are not synchronized. Note the mapping: query.mid becomes
        // column_id and query.keyword becomes kw.
        GytvReqRsp req = new GytvReqRsp();
        req.flag = query.flag;
        req.column_id = query.mid;
        req.code = query.code;
        req.page_index = query.page_index;
        req.page_size = query.page_size;
        req.kw = query.keyword;
        return media_request(req, URL_TOP_IMAGES, Action.QUERY_POST_LIST);
    }

    /**
     * 查询标记为h的列表第一页
     * @return
     */
    public static PortalMediaListRsp query_list() {
        // page_size is not set, so the constructor default of 5 applies.
        GytvReqRsp req = new GytvReqRsp();
        req.flag = "h";
        req.page_index = 1;
        return media_request(req, URL_TOP_IMAGES, Action.QUERY_POST_LIST);
    }

    /**
     * 根据栏目id获取栏目信息
     * @param id
     * @return
     */
    public static PortalMediaListRsp query_images(int id) {
        GytvReqRsp req = new GytvReqRsp();
        req.flag = "f";
        req.page_index = 1;
        req.column_id = id;
        return media_request(req, URL_TOP_IMAGES, Action.QUERY_POST_LIST);
    }

    /**
     * 根据栏目id获取标记为fh的列表
     * @param id
     * @return
     */
    public static PortalMediaListRsp query_fhimages(int id) {
        GytvReqRsp req = new GytvReqRsp();
        req.flag = "fh";
        req.page_index = 1;
        req.column_id = id;
        return media_request(req, URL_TOP_IMAGES, Action.QUERY_POST_LIST);
    }

    /**
     * 获取头条数据，取前两条
     * @return
     */
    public static PortalMediaListRsp query_toutiao() {
        GytvReqRsp req = new GytvReqRsp();
        req.flag = "h";
        req.page_index = 1;
        // With page_index 1 and page_size 2, only the first two "h" posts come back.
        req.page_size = 2;
        return media_request(req, URL_TOP_IMAGES, Action.QUERY_POST_LIST);
    }

    /**
     * 查询突发新闻
     * @return
     */
    public static PortalMediaListRsp query_emergency() {
        GytvReqRsp req = new GytvReqRsp();
        req.code = "app_emergency";
        req.page_size = 3;
        // start_time is midnight, in the default time zone, five days before now, expressed in
        // Unix seconds; a call at 15:30 gives 00:00 of the day five days earlier, and
        // getMillis()/1000 turns milliseconds into seconds.
        DateTime current = new DateTime().minusDays(5);
        DateTime begin = new DateTime(current.getYear(), current.getMonthOfYear(), current.getDayOfMonth(), 0, 0);
        return media_request(req, URL_EMERYENCY + "&start_time=" + begin.getMillis() / 1000, Action.QUERY_POST_LIST);
    }

    /**
     * 查询子类型
     * @param type
     * @param page_index
     * @return
     */
    public static PortalMediaListRsp query_subtype(String type, int page_index) {
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "query_subtype";
        // Cmd-style request: the parameters go into a req_data > query node tree instead of
        // fields, with a fixed page size of 10, a null URL and action -1.
        req.data = new GytvReqRsp.QNode("req_data");
        GytvReqRsp.QNode col = new GytvReqRsp.QNode("query");
        col.attr.putString("type", type);
        col.attr.putInt("page_index", page_index);
        col.attr.putInt("page_size", 10);
        req.data.children.add(col);
        return media_request(req, null, -1);
    }

    /**
     * 获取栏目信息
     * @param column_id
     * @return
     */
    public static PortalMediaListRsp query_column_list(int column_id) {
        // Two overloads select columns either by numeric column_id or by code string, both against
        // URL_MEDIAS.
        GytvReqRsp req = new GytvReqRsp();
        req.column_id = column_id;
        return media_request(req, URL_MEDIAS, Action.QUERY_COLUMN_LIST);
    }

    /**
     * 获取栏目编号信息
     * @param code
     * @return
     */
    public static PortalMediaListRsp query_column_list(String code) {
        GytvReqRsp req = new GytvReqRsp();
        req.code = code;
        return media_request(req, URL_MEDIAS, Action.QUERY_COLUMN_LIST);
    }

    //查询标签
    public static PortalMediaListRsp query_label(String mediatype) {
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "query_label";
        req.data = new GytvReqRsp.QNode("req_data");
        GytvReqRsp.QNode col = new GytvReqRsp.QNode("query");
        col.attr.putString("type", mediatype);
        // This query starts at page_index 0 and asks for up to 50 labels.
        col.attr.putInt("page_index", 0);
        col.attr.putInt("page_size", 50);
        req.data.children.add(col);
        return media_request(req, null, -1);
    }

    /**广告位类型*/
    public static final class ADType{
        public static final String B_BANNER = "mobile_bottom_banner";    //底部banner
        public static final String TOPLINE  = "mobile_topline";           //开机图片
    }

    /**
     * Fetches ads of the given type and, for each item with a thumbnail, refreshes the splash
     * cache under KConst.CACHE_DIR/ad/ unless the saved time matches and the file is still there.
     * The index file splash.txt holds "time;filename", or only "time" when the image did not
     * decode. Because each refresh empties the ad directory, at most one downloaded image stays
     * cached, the one from the last item refreshed.
     */
    public static PortalMediaListRsp query_ad(String type) {
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "query_ad";
        req.data = new GytvReqRsp.QNode("req_data");
        GytvReqRsp.QNode col = new GytvReqRsp.QNode("query");
        col.attr.putString("ad_type", KUtil.tweakString(type));
        req.data.children.add(col);

        PortalMediaListRsp prsp = media_request(req, null, -1);
        String path = KConst.CACHE_DIR + "ad/";
        File dir = new File(path);
        String filename, localfile;
        for (MediaItem item : prsp.items) { //默认获取最新的一个闪图
            // Items without a thumbnail URL are skipped and keep their fields unchanged.
            if (item.url_thumb.length() <= 0) continue;
            filename = "splash" + System.currentTimeMillis() + ".jpg";
            localfile = path + filename;
            String[] splashs = loadSplashImages();
            int oldtime = 0;
            // The first token of splash.txt is the saved ad time; with the content
            // "1500;splash123.jpg" oldtime becomes 1500.
            if (splashs.length > 0) oldtime = KUtil.parseInt(splashs[0]);

            int newtime = 0;
            // newtime is the item's time when it is positive, otherwise 0.
            if (item.time>newtime) newtime = item.time;
            boolean exist = true;
            // exist ends up reflecting the last entry that starts with "splash"; with no such
            // entry it stays true.
            for (String sf : splashs) {
                if (sf.startsWith("splash")) {    //非时间戳才是文件名
                    exist = new File(path +sf).exists();
                }
            }
            // With an unchanged time and the cached file present, the loop stops, so this item and
            // any later items keep their remote url_thumb values.
            if (oldtime==newtime && exist) {    //广告时间未变动且文件存在，无需重新加载
                ULogger.i("Server did not update  Splash images.");
                break;
            }
            // Emptying and recreating the ad directory before the download removes the earlier
            // splash image.
            KFileUtil.delete(dir);
            if (!dir.exists()) dir.mkdirs();
            for (String sf : splashs) {
                if (sf.startsWith("splash")) {
                    KFileUtil.delete(new File(KConst.CACHE_DIR + sf));
                }
            }

            // Only a successful download makes url_thumb point to the local file; otherwise it
            // keeps the remote URL.
            if (new KHttpReq().download(item.url_thumb, localfile)) {
                item.url_thumb = localfile;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(newtime);
            // The file name is recorded only if the downloaded file decodes as an image. With time
            // 1500 and a failed decode, only "1500" is saved, so a later call with the same time
            // sees exist as true and skips the download.
            if (KMediaUtil.decodeImageFile(localfile) != null) {
                sb.append(";").append(filename);
            }

            ULogger.i("sb"+sb.toString());
            KFileUtil.writeTextFile(KConst.CACHE_DIR + "splash.txt", sb.toString());
        }
        return prsp;
    }
    /**
     * 加载欢迎界面图片
     * @return  文件地址
     */
    public static String[] loadSplashImages() {
        // Splits splash.txt on ';', giving [time] or [time, filename] in the format query_ad
        // writes.
        String[] splashs = KFileUtil.readTextFile(KConst.CACHE_DIR + "splash.txt").split(";");
        if (splashs==null) splashs = new String[0];
        return splashs;
    }

    /**
     * 获取链接
     * @param type
     * @return
     */
    public static PortalMediaListRsp get_text(String type){
        // Only "about" and "contact" trigger a request; any other type returns rsp as constructed,
        // with no items.
        PortalMediaListRsp rsp = new PortalMediaListRsp();

        String url = "";
        if ("about".equals(type)) {
            url = "http://%s/tvportal/portal.php?m=yaantv&f=aboutus";
        }else if ("contact".equals(type)){
            url = "http://%s/tvportal/portal.php?m=yaantv&f=contactus";
        }
        if (url.length()>0) {
            // Fills the host from HOST_PORTAL, so the result depends on ping having run.
            url = String.format(KConst.LOCALE, url, HOST_PORTAL);
            MediaItem item = new MediaItem();
            item.content = new KHttpReq().get(url).trim();
            // CR characters are removed and each LF becomes an HTML break, so "a\r\nb" becomes
            // "a<br>b".
            item.content = item.content.replaceAll("\r", "").replaceAll("\n", "<br>");

            rsp.items.add(item);
            rsp.errmsg = "";
            rsp.error = 0;
        }
        return rsp;
    }

    /**
     * 媒体操作请求
     * @param action
     * @param mid
     * @param param
     * @return
     */
    public static PortalRsp media_action(String action, int mid, String param) {
        // Sends a generic action as an "action" node carrying type, mid and param, and returns the
        // same list response as media_request.
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "action";
        req.data = new GytvReqRsp.QNode("req_data");

        GytvReqRsp.QNode col = new GytvReqRsp.QNode("action");
        col.attr.putString("type", action);
        col.attr.putInt("mid", mid);
        col.attr.putString("param", param);
        req.data.children.add(col);

        return media_request(req, null, -1);
    }

    /**
     * 用户注册
     * @param userinfo 用户数据
     * @return 用户对象
     */
    public static PortalObjectRsp user_regist(Bundle userinfo) {
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "regist";
        req.data = new GytvReqRsp.QNode("req_data");
        GytvReqRsp.QNode col = new GytvReqRsp.QNode("user");
        // The bundle must supply account and password; nickname, mobile and email are added only
        // when present as keys.
        String account = KUtil.tweakString(userinfo.getString("account"));
        String password = KUtil.tweakString(userinfo.getString("password"));
        col.attr.putString("account", account);
        col.attr.putString("password", password);

        final String[] keys = {"nickname", "mobile", "email"};
        for (String key : keys) {
            if (userinfo.containsKey(key)) {
                col.attr.putString(key, KUtil.tweakString(userinfo.getString(key)));
            }
        }

        req.data.children.add(col);

        // req is replaced by the server's reply, whose cmd, error, errmsg and data are read below.
        req = PortalClient.request(makeUrl(URL_USER), req, -1);
        PortalObjectRsp prsp = new PortalObjectRsp();
        prsp.cmd = req.cmd;
        prsp.error = req.error;
        prsp.errmsg = req.errmsg;
        // UserInfo is parsed only on error 0 with at least one child node; otherwise prsp.data
        // stays at its default.
        if (prsp.error == 0 && req.data != null && !req.data.children.isEmpty()) {
            prsp.data = UserInfo.parse(req.data.children.get(0));
        }
        return prsp;
    }

    /**
     * 用户登录
     * @param access_token
     * @param account
     * @param password
     * @param appid
     * @return
     */
    public static PortalObjectRsp user_login(String access_token, String account, String password, String appid) {
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "login";
        req.data = new GytvReqRsp.QNode("req_data");
        GytvReqRsp.QNode col = new GytvReqRsp.QNode("user");
        col.attr.putString("app_id", appid);
        col.attr.putString("access_token", KUtil.tweakString(access_token));
        col.attr.putString("account", KUtil.tweakString(account));
        col.attr.putString("password", KUtil.tweakString(password));
        // The tweaked password is stored on GytvCenter.me() before the request is sent, whatever
        // the login result.
        GytvCenter.me().password = KUtil.tweakString(password);
        req.data.children.add(col);

        req = PortalClient.request(makeUrl(URL_USER), req, -1);

        PortalObjectRsp prsp = new PortalObjectRsp();
        prsp.cmd = req.cmd;
        prsp.error = req.error;
        prsp.errmsg = req.errmsg;
        if (prsp.error == 0 && req.data != null && !req.data.children.isEmpty()) {
            prsp.data = UserInfo.parse(req.data.children.get(0));

        }
        return prsp;
    }

    /**
     * 修改密码
     * @param oldp
     * @param newp
     * @return
     */
    public static PortalObjectRsp user_passw(String oldp, String newp) {
        GytvReqRsp req = new GytvReqRsp();
        req.cmd = "set_password";
        req.data = new GytvReqRsp.QNode("req_data");
        GytvReqRsp.QNode col = new GytvReqRsp.QNode("user");
        // The old and new passwords are sent as given, without KUtil.tweakString.
        col.attr.putString("password_old", oldp);
        col.attr.putString("password_new", newp);
        req.data.children.add(col);

        req = PortalClient.request(makeUrl(URL_USER), req, -1);

        PortalObjectRsp prsp = new PortalObjectRsp();
        prsp.cmd = req.cmd;
        prsp.error = req.error;
        prsp.errmsg = req.errmsg;

        // Only cmd, error and errmsg are reported; the reply carries no user data to parse.
        return prsp;
    }

    /**
     * 信息请求返回方法
     * @param req
     * @param url
     * @param act
     * @return
     */
    private static PortalMediaListRsp media_request(GytvReqRsp req, String url, int act) {
        // Common path for the list queries. With no network connection it returns error -1 and
        // never calls the server; otherwise it copies the status and paging fields, mapping
        // page_total to page_count.
        PortalMediaListRsp prsp = new PortalMediaListRsp();
        if (KNetUtil.isConnected()) {
            req = PortalClient.request(makeUrl(url), req, act);

            prsp.error = req.error;
            prsp.errmsg = req.errmsg;
            prsp.page_size = req.page_size;
            prsp.page_index = req.page_index;
            prsp.page_count = req.page_total;
            prsp.content_html = req.content_html;
            prsp.audit_right = req.audit_right;
            prsp.new_doc_count = req.new_doc_count;
            prsp.about_url = req.about_url;
            prsp.build_number = req.build_number;
            prsp.tpl_key = req.tpl_key;
            prsp.id = req.id;
            prsp.name = req.name;
            prsp.total_count = req.total_count;
            prsp.priority = req.priority;

            // The datas collection takes precedence; the single data node is parsed only when
            // datas is null, and neither is parsed on a non-zero error.
            if (req.error == 0 && req.datas != null) {
                prsp.parse(req.datas);
            }
            else if (req.error == 0 && req.data != null) {
                prsp.parse(req.data);
            }
        }
        else {
            prsp.error = -1;
            prsp.errmsg = "获取数据失败：网络可不用";
        }

        return prsp;
    }
}
