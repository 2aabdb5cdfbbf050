package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubs.server.Data.i;
import static stubs.server.Data.l;
import static stubs.server.Data.obj;
import static stubs.server.Data.s;
import static stubs.server.Data.toInt;
import static stubs.server.Data.xa;

/**
 * Stand-in for the content server (gytv.example, portal.example and the stream hosts): the JSON
 * API at /api/ (a BaseRequestParameters body with mod and act), the form and XML calls at
 * /index.php?mod=..&act=.. (answered in JSON, or in XML when the body is XML or a file upload),
 * the tvportal paths, the H5 pages and the files that its answers name. It answers from
 * stubs/data/content.json and keeps in memory what the app sends.
 */
public class ContentServer extends StubServer {

    static final int ERR_PARAM = 1;
    static final int ERR_LOGIN = 401;
    static final int ERR_RIGHT = 403;
    static final int ERR_NOT_FOUND = 404;
    static final int ERR_USER_UNKNOWN = 1001;
    static final int ERR_PASSWORD = 1002;
    static final int ERR_USER_EXISTS = 1003;
    static final int ERR_VCODE = 1004;

    static class Session {
        String uid;
        String verifiedPhone;
    }

    private final String base;
    private final long loadedAt;
    private final JsonObject data;
    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final List<JsonObject> areas;
    private final List<JsonObject> modules;
    private final List<JsonObject> columns;
    private final List<JsonObject> posts;
    private final List<JsonObject> ads;
    private final List<JsonObject> channels;
    private final List<JsonObject> djs;
    private final List<JsonObject> topics;
    private final List<JsonObject> tips = new ArrayList<JsonObject>();
    private final List<JsonObject> docs = new ArrayList<JsonObject>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<JsonObject> launches = new ArrayList<JsonObject>();
    private final List<JsonObject> shares = new ArrayList<JsonObject>();
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private final Map<String, Map<String, Long>> favors = new HashMap<String, Map<String, Long>>();
    private final Map<String, Set<String>> reserves = new HashMap<String, Set<String>>();
    private final Map<String, Integer> scans = new HashMap<String, Integer>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> vcodes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<Integer, JsonObject> uploads = new HashMap<Integer, JsonObject>();
    private final Map<String, Map<Integer, byte[]>> blocks = new HashMap<String, Map<Integer, byte[]>>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;

    public ContentServer() {
        this(Data.load("content.json"));
    }

    public ContentServer(JsonObject data) {
        this.data = data;
        this.loadedAt = Data.now();
        this.base = s(data, "base_url").isEmpty() ? "http://gytv.example" : s(data, "base_url");
        for (JsonObject u : Data.list(data, "users")) {
            JsonObject c = u.deepCopy();
            c.addProperty("pwd", Data.md5(s(u, "password")));
            c.remove("password");
            users.add(c);
        }
        areas = Data.list(data, "areas");
        modules = Data.list(data, "modules");
        columns = Data.list(data, "columns");
        posts = new ArrayList<JsonObject>();
        for (JsonObject p : Data.list(data, "posts")) {
            JsonObject c = p.deepCopy();
            c.addProperty("ptime", Data.time(s(p, "ptime"), loadedAt));
            posts.add(c);
        }
        ads = Data.list(data, "ads");
        channels = Data.list(data, "channels");
        djs = Data.list(data, "djs");
        topics = Data.list(data, "topics");
        for (JsonObject t : Data.list(data, "tips")) {
            JsonObject c = t.deepCopy();
            c.addProperty("time", Data.time(s(t, "time"), loadedAt));
            if (!c.has("state")) c.addProperty("state", 1);
            tips.add(c);
        }
        for (JsonObject d : Data.list(data, "docs")) {
            JsonObject c = d.deepCopy();
            if (!c.has("track")) c.add("track", new JsonArray());
            // the app reads the document times as epoch seconds
            for (String k : new String[]{"create_time", "send_time", "expect_audit_time", "audit_time"}) {
                if (!s(c, k).isEmpty()) c.addProperty(k, String.valueOf(Data.time(s(c, k), loadedAt)));
            }
            for (JsonObject t : Data.list(c, "track")) t.addProperty("audit_time", String.valueOf(Data.time(s(t, "audit_time"), loadedAt)));
            docs.add(c);
        }
        for (JsonObject c : Data.list(data, "comments")) {
            JsonObject x = c.deepCopy();
            x.addProperty("time", Data.time(s(c, "time"), loadedAt));
            if (!x.has("state")) x.addProperty("state", 1);
            comments.add(x);
        }
    }

    // ------------------------------------------------------------------ dispatch

    @Override
    protected void serve(Exchange ex) throws Exception {
        String path = ex.path;
        log(ex.method + " " + ex.host + ex.http.getRequestURI());
        if (("GET".equals(ex.method) || "HEAD".equals(ex.method)) && serveFile(ex, path)) return;
        if (path.equals("/stubs/sms")) {
            // the outbox of the SMS gateway the stand-in replaces: the last code sent to a phone
            String code = getSentCode(ex.query.containsKey("phone") ? ex.query.get("phone") : "");
            if (code == null) ex.notFound();
            else ex.send(200, "text/plain; charset=utf-8", code);
        } else if (path.startsWith("/tvportal/")) {
            tvportal(ex);
        } else if (path.startsWith("/newui2/") || path.equals("/h5") || path.startsWith("/h5/")) {
            h5(ex);
        } else if (path.equals("/") || path.startsWith("/index.php") || path.startsWith("/api")) {
            api(ex);
        } else {
            ex.notFound();
        }
    }

    private boolean serveFile(Exchange ex, String path) throws Exception {
        byte[] stored;
        synchronized (this) {
            stored = files.get(path);
        }
        if (stored != null) {
            String p = path.toLowerCase(Locale.ROOT);
            String type = Media.isImage(p) ? (p.endsWith(".png") ? "image/png" : "image/jpeg")
                    : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
            ex.sendMedia(type, stored);
            return true;
        }
        return (Media.isImage(path) || Media.isMedia(path)) && Media.serve(ex, path);
    }

    private void api(Exchange ex) throws Exception {
        Map<String, String> p = new LinkedHashMap<String, String>(ex.query);
        p.putAll(ex.form);
        String body = ex.bodyText().trim();
        if (ex.contentType().startsWith("multipart/")) {
            ex.xml(upload(ex, p));
            return;
        }
        if (body.isEmpty() && ex.query.containsKey("app_key") && !p.containsKey("format")) {
            // GytvPortal's calls without request fields (about, check_update, check_doc, ..) send
            // no body at all: the URL's mod and act say what is asked, answered in XML
            ex.xml(portal(ex, p, null));
            return;
        }
        if (body.startsWith("<")) {
            List<XmlReader.Element> elements = XmlReader.read(body);
            if (elements.isEmpty()) {
                ex.xml(portalError("", ERR_PARAM, "请求格式错误"));
                return;
            }
            XmlReader.Element root = elements.get(0);
            for (XmlReader.Element e : elements) {
                for (Map.Entry<String, String> a : e.attrs.entrySet()) {
                    if (e == root || !p.containsKey(a.getKey())) p.put(a.getKey(), a.getValue());
                }
            }
            for (Map.Entry<String, String> q : ex.query.entrySet()) {
                if (q.getKey().equals("mod") || q.getKey().equals("act")) p.put(q.getKey(), q.getValue());
            }
            if ("response".equals(root.tag)) {
                ex.xml(yoyo(ex, p));
            } else {
                ex.xml(portal(ex, p, root.attrs.get("cmd")));
            }
            return;
        }
        if (body.startsWith("{")) {
            Data.flatten(Data.parse(body), p);
        }
        JsonObject r;
        synchronized (this) {
            r = call(ex, p.get("mod"), p.get("act"), p);
        }
        ex.json(Data.GSON.toJson(r));
    }

    private synchronized JsonObject call(Exchange ex, String mod, String act, Map<String, String> p) throws Exception {
        String key = (mod == null ? "" : mod) + "/" + (act == null ? "" : act);
        switch (key) {
            case "ad/query": return adQuery(p);
            case "app/module_list": return moduleList(p);
            case "app/launch": return launch(p);
            case "app/check_update": return checkUpdate(p);
            case "app/about": return ok("about_url", aboutUrl());
            case "app/feedback": return feedbackCommit(ex, p);
            case "cms/query_area_list": return ok("area_list", Data.array(areas));
            case "cms/query_column_list": return columnList(p);
            case "cms/query_post_list": return postList(ex, p);
            case "cms/query_post_info": return postInfo(ex, p);
            case "cms/content_list": return contentList(p);
            case "nettv/chnlist": return channelList(p);
            case "nettv/pgmlist": return programmeList(p);
            case "nettv/playlist": return playList(p);
            case "nettv/djlist": return ok("dj", Data.array(djs));
            case "useri/comment_commit": return commentCommit(ex, p);
            case "useri/query_comment_list": return commentList(ex, p);
            case "useri/like_commit": return likeCommit(ex, p);
            case "useri/favor_commit": return favorCommit(ex, p);
            case "useri/query_my_favor_list": return favorList(ex, p);
            case "useri/reserve_commit": return reserveCommit(ex, p);
            case "useri/query_useri_stat": return useriStat(ex, p);
            case "useri/share_request": return shareRequest(p);
            case "useri/share_commit": return shareCommit(ex, p);
            case "useri/scan_commit": return scanCommit(p);
            case "bn/topic_list": return topicList(p);
            case "bn/news_list": return newsList(ex, p);
            case "bn/news_commit": return newsCommit(ex, p);
            case "bn/my_news_count": return myNewsCount(ex, p);
            case "doc/check_doc":
            case "audit/check_audit_comment": return auditCounts(ex, p);
            case "doc/doc_list": return docList(ex, p);
            case "doc/doc_item": return docItem(ex, p);
            case "doc/audit": return docAudit(ex, p);
            default: return err(ERR_PARAM, "不支持的接口: " + key);
        }
    }

    // ------------------------------------------------------------------ answers

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("err_code", 0, "err_msg", "");
        for (int n = 0; n + 1 < kv.length; n += 2) Data.put(o, (String) kv[n], kv[n + 1]);
        return o;
    }

    static JsonObject err(int code, String msg) {
        return obj("err_code", code, "err_msg", msg);
    }

    static void page(JsonObject r, int total, int pageIndex, int pageSize) {
        r.addProperty("page_index", pageIndex);
        r.addProperty("page_size", pageSize);
        r.addProperty("count_total", total);
        r.addProperty("page_total", pageSize <= 0 ? 1 : (total + pageSize - 1) / pageSize);
    }

    static <T> List<T> slice(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static int pageIndex(Map<String, String> p) {
        int n = toInt(p.get("page_index"));
        return n < 1 ? 1 : n;
    }

    static int pageSize(Map<String, String> p, int def) {
        int n = toInt(p.get("page_size"));
        return n < 1 ? def : n;
    }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String fmt(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    private long now() {
        return Data.now();
    }

    private synchronized int newId() {
        return ++nextId;
    }

    // ------------------------------------------------------------------ users and sessions

    private Session session(Exchange ex, boolean create) {
        String sid = ex.cookies.get("GYSESSID");
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null && create) {
            sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            s = new Session();
            sessions.put(sid, s);
            ex.setCookie("GYSESSID", sid);
        }
        return s;
    }

    /** The logged-in user: access_token (parameter or cookie), else the session cookie. */
    private JsonObject user(Exchange ex, Map<String, String> p) {
        String token = str(p, "access_token");
        if (token.isEmpty() && ex.cookies.containsKey("access_token")) token = ex.cookies.get("access_token");
        String uid = tokens.get(token);
        if (uid == null) {
            Session s = session(ex, false);
            if (s != null) uid = s.uid;
        }
        return uid == null ? null : userById(uid);
    }

    private JsonObject userById(String uid) {
        for (JsonObject u : users) {
            if (s(u, "uid").equals(uid)) return u;
        }
        return null;
    }

    private JsonObject userByAccount(String acct) {
        for (JsonObject u : users) {
            if (s(u, "acct").equalsIgnoreCase(acct) || (!acct.isEmpty() && s(u, "phone").equals(acct))) return u;
        }
        return null;
    }

    private String login(Exchange ex, JsonObject u) {
        String token = Data.md5(s(u, "uid") + ":" + random.nextLong() + ":" + random.nextLong());
        tokens.put(token, s(u, "uid"));
        session(ex, true).uid = s(u, "uid");
        ex.setCookie("access_token", token);
        return token;
    }

    private JsonObject publicUser(JsonObject u) {
        return obj("uid", s(u, "uid"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"));
    }

    // ------------------------------------------------------------------ XML: user module (YoyoPortal)

    private synchronized String yoyo(Exchange ex, Map<String, String> p) {
        String mod = str(p, "mod");
        String act = str(p, "act");
        JsonObject me = user(ex, p);
        if (!"user".equals(mod)) return yoyoError(mod, act, ERR_PARAM, "不支持的接口: " + mod + "/" + act);
        switch (act) {
            case "regist": {
                String acct = str(p, "acct");
                String pwd = str(p, "pwd");
                String nickname = str(p, "nickname");
                if (acct.isEmpty()) return yoyoError(mod, act, ERR_PARAM, "请输入账号");
                if (pwd.isEmpty()) return yoyoError(mod, act, ERR_PARAM, "请输入密码");
                if (userByAccount(acct) != null) return yoyoError(mod, act, ERR_USER_EXISTS, "该账号已注册");
                JsonObject u = obj("uid", String.valueOf(newId()), "acct", acct, "pwd", pwd,
                        "nickname", nickname.isEmpty() ? acct : nickname, "sex", toInt(p.get("sex")),
                        "phone", acct.matches("1\\d{10}") ? acct : "", "email", acct.contains("@") ? acct : "",
                        "avatar", "", "audit_right", 0, "reg_time", now());
                users.add(u);
                log("registered user " + acct);
                return yoyoUser(mod, act, u, "");
            }
            case "login": {
                JsonObject u;
                if ("0".equals(str(p, "niming")) || (str(p, "acct").isEmpty() && !str(p, "devid").isEmpty())) {
                    String devid = str(p, "devid");
                    if (devid.isEmpty()) return yoyoError(mod, act, ERR_PARAM, "缺少设备号");
                    u = userByAccount("dev_" + devid);
                    if (u == null) {
                        u = obj("uid", String.valueOf(newId()), "acct", "dev_" + devid, "pwd", "", "nickname", "游客" + devid.substring(Math.max(0, devid.length() - 4)),
                                "sex", 0, "phone", "", "email", "", "avatar", "", "audit_right", 0);
                        users.add(u);
                    }
                } else {
                    String acct = str(p, "acct");
                    if (acct.isEmpty()) return yoyoError(mod, act, ERR_PARAM, "请输入账号");
                    u = userByAccount(acct);
                    if (u == null) return yoyoError(mod, act, ERR_USER_UNKNOWN, "用户不存在");
                    if (!s(u, "pwd").equalsIgnoreCase(str(p, "pwd"))) return yoyoError(mod, act, ERR_PASSWORD, "密码错误");
                }
                u.addProperty("devid", str(p, "devid"));
                return yoyoUser(mod, act, u, login(ex, u));
            }
            case "info":
                if (me == null) return yoyoError(mod, act, ERR_LOGIN, "请先登录");
                return yoyoUser(mod, act, me, "");
            case "get_phone_vcode": {
                String phone = str(p, "phone");
                String flag = str(p, "flag");
                if (!phone.matches("1\\d{10}")) return yoyoError(mod, act, ERR_PARAM, "手机号码格式不正确");
                JsonObject owner = userByAccount(phone);
                if ("regist".equals(flag) && owner != null) return yoyoError(mod, act, ERR_USER_EXISTS, "该手机号已注册");
                if ("findpwd".equals(flag) && owner == null) return yoyoError(mod, act, ERR_USER_UNKNOWN, "该手机号未注册");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                vcodes.put(phone, code);
                session(ex, true);
                log("SMS to " + phone + ": verification code " + code);
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response mod=\"user\" act=\"" + xa(act) + "\" err_code=\"0\" phone=\"" + xa(phone) + "\"/>";
            }
            case "verify_phone_vcode": {
                String phone = str(p, "phone");
                String code = vcodes.get(phone);
                if (code == null) return yoyoError(mod, act, ERR_VCODE, "请先获取验证码");
                if (!code.equals(str(p, "vcode"))) return yoyoError(mod, act, ERR_VCODE, "验证码错误");
                session(ex, true).verifiedPhone = phone;
                return yoyoOk(act);
            }
            case "findpwd": {
                Session s = session(ex, false);
                if (s == null || s.verifiedPhone == null) return yoyoError(mod, act, ERR_VCODE, "请先验证手机号");
                JsonObject u = userByAccount(s.verifiedPhone);
                if (u == null) return yoyoError(mod, act, ERR_USER_UNKNOWN, "该手机号未注册");
                if (str(p, "new_pwd").isEmpty()) return yoyoError(mod, act, ERR_PARAM, "请输入新密码");
                u.addProperty("pwd", str(p, "new_pwd"));
                vcodes.remove(s.verifiedPhone);
                s.verifiedPhone = null;
                return yoyoOk(act);
            }
            case "chgpwd":
                if (me == null) return yoyoError(mod, act, ERR_LOGIN, "请先登录");
                if (!s(me, "pwd").equalsIgnoreCase(str(p, "old_pwd"))) return yoyoError(mod, act, ERR_PASSWORD, "原密码错误");
                if (str(p, "new_pwd").isEmpty()) return yoyoError(mod, act, ERR_PARAM, "请输入新密码");
                me.addProperty("pwd", str(p, "new_pwd"));
                return yoyoOk(act);
            case "edit":
                if (me == null) return yoyoError(mod, act, ERR_LOGIN, "请先登录");
                if (str(p, "nickname").isEmpty()) return yoyoError(mod, act, ERR_PARAM, "昵称不能为空");
                me.addProperty("nickname", str(p, "nickname"));
                me.addProperty("sex", toInt(p.get("sex")));
                return yoyoUser(mod, act, me, "");
            case "editphone": {
                if (me == null) return yoyoError(mod, act, ERR_LOGIN, "请先登录");
                String phone = str(p, "phone");
                String code = vcodes.get(phone);
                if (code == null || !code.equals(str(p, "vcode"))) return yoyoError(mod, act, ERR_VCODE, "验证码错误");
                JsonObject other = userByAccount(phone);
                if (other != null && other != me) return yoyoError(mod, act, ERR_USER_EXISTS, "该手机号已被使用");
                me.addProperty("phone", phone);
                vcodes.remove(phone);
                return yoyoUser(mod, act, me, "");
            }
            case "set_avatar": {
                if (me == null) return yoyoError(mod, act, ERR_LOGIN, "请先登录");
                JsonObject up = uploads.get(toInt(p.get("avatar")));
                if (up == null) return yoyoError(mod, act, ERR_NOT_FOUND, "头像文件不存在");
                me.addProperty("avatar", s(up, "url"));
                return yoyoUser(mod, act, me, "");
            }
            default:
                return yoyoError(mod, act, ERR_PARAM, "不支持的接口: user/" + act);
        }
    }

    private static String yoyoOk(String act) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response mod=\"user\" act=\"" + xa(act) + "\" err_code=\"0\" err_msg=\"\"/>";
    }

    private static String yoyoError(String mod, String act, int code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response mod=\"" + xa(mod) + "\" act=\"" + xa(act) + "\" err_code=\"" + code + "\" err_msg=\"" + xa(msg) + "\"/>";
    }

    private static String yoyoUser(String mod, String act, JsonObject u, String token) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response mod=\"" + xa(mod) + "\" act=\"" + xa(act) + "\" err_code=\"0\" err_msg=\"\""
                + " access_token=\"" + xa(token) + "\" uid=\"" + xa(s(u, "uid")) + "\" nickname=\"" + xa(s(u, "nickname")) + "\" sex=\"" + i(u, "sex")
                + "\" phone=\"" + xa(s(u, "phone")) + "\" email=\"" + xa(s(u, "email")) + "\" avatar=\"" + xa(s(u, "avatar"))
                + "\" audit_right=\"" + i(u, "audit_right") + "\"/>";
    }

    // ------------------------------------------------------------------ uploads

    /** media/upload, multipart: keeps the file and answers in XML (file, path, mid, thumbnail). */
    private synchronized String upload(Exchange ex, Map<String, String> p) {
        String act = str(p, "act");
        Exchange.Part part = ex.filePart();
        if (!"media".equals(str(p, "mod")) || !"upload".equals(act)) return yoyoError(str(p, "mod"), act, ERR_PARAM, "不支持的上传接口");
        if (part == null || part.data == null || part.data.length == 0) return yoyoError("media", act, ERR_PARAM, "没有上传文件");
        String type = str(p, "type");
        if (type.isEmpty() || "file".equals(type)) type = "image";
        String name = part.filename == null ? "file" : part.filename;
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT)
                : "video".equals(type) ? ".mp4" : "audio".equals(type) ? ".amr" : ".jpg";
        int mid = newId();
        String path = "/upload/" + type + "/" + fmt(now(), "yyyyMMdd") + "/" + mid + ext;
        files.put(path, part.data);
        String url = base + path;
        String thumb = "image".equals(type) ? url : base + "/upload/thumb/" + mid + ".png";
        uploads.put(mid, obj("mid", mid, "path", path, "url", url, "type", type, "thumbnail", thumb, "size", part.data.length, "name", name));
        int duration = "image".equals(type) ? 0 : Math.max(1, part.data.length / 16000);
        log("upload " + name + " (" + part.data.length + " bytes) -> " + path);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response mod=\"media\" act=\"upload\" err_code=\"0\" err_msg=\"\" mid=\"" + mid
                + "\" file=\"" + xa(url) + "\" path=\"" + xa(path) + "\" downfile=\"" + xa(url) + "\" thumbnail=\"" + xa(thumb)
                + "\" type=\"" + xa(type) + "\" duration=\"" + duration + "\" host=\"" + xa(base) + "\"/>";
    }

    // ------------------------------------------------------------------ XML: PortalClient (cms, doc, app, bn)

    private synchronized String portal(Exchange ex, Map<String, String> p, String cmd) {
        String mod = str(p, "mod");
        String act = str(p, "act");
        String key = mod + "/" + act;
        JsonObject me = user(ex, p);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        switch (key) {
            case "cms/query_post_list": {
                JsonObject r = postList(ex, p);
                if (i(r, "err_code") != 0) return portalError(act, i(r, "err_code"), s(r, "err_msg"));
                sb.append("<response cmd=\"").append(xa(act)).append("\" error=\"0\" page_index=\"").append(i(r, "page_index"))
                        .append("\" page_size=\"").append(i(r, "page_size")).append("\" page_total=\"").append(i(r, "page_total"))
                        .append("\" count_total=\"").append(i(r, "count_total")).append("\">\n");
                for (JsonObject post : Data.list(r, "post")) xmlPost(sb, post);
                return sb.append("</response>\n").toString();
            }
            case "cms/query_column_list": {
                JsonObject r = columnList(p);
                if (i(r, "err_code") != 0) return portalError(act, i(r, "err_code"), s(r, "err_msg"));
                sb.append("<response cmd=\"").append(xa(act)).append("\" error=\"0\" id=\"").append(i(r, "id")).append("\" name=\"").append(xa(s(r, "name")))
                        .append("\" tpl_key=\"").append(xa(s(r, "tpl_key"))).append("\" total_count=\"").append(Data.list(r, "column").size()).append("\">\n");
                for (JsonObject c : Data.list(r, "column")) {
                    JsonObject x = c.deepCopy();
                    x.remove("columns");
                    sb.append("  <column").append(Data.attrs(x)).append("/>\n");
                }
                return sb.append("</response>\n").toString();
            }
            case "cms/query_post_info": {
                Map<String, String> q = new HashMap<String, String>(p);
                if (!q.containsKey("post_id") && q.containsKey("id")) q.put("post_id", q.get("id"));
                JsonObject post = findPost(toInt(q.get("post_id")));
                if (post == null) return portalError(act, ERR_NOT_FOUND, "内容不存在");
                JsonObject out = outPost(ex, post, me);
                sb.append("<response cmd=\"").append(xa(act)).append("\" error=\"0\" id=\"").append(i(out, "post_id")).append("\" name=\"")
                        .append(xa(s(out, "title"))).append("\" content_html=\"").append(xa(s(out, "content_html"))).append("\">\n");
                xmlPost(sb, out);
                return sb.append("</response>\n").toString();
            }
            case "doc/check_doc": {
                JsonObject r = auditCounts(ex, p);
                return sb.append("<response cmd=\"").append(xa(act)).append("\" error=\"0\" audit_right=\"").append(i(r, "audit_right"))
                        .append("\" new_doc_count=\"").append(i(r, "new_doc_count")).append("\"/>\n").toString();
            }
            case "bn/my_news_count": {
                JsonObject r = myNewsCount(ex, p);
                if (i(r, "err_code") != 0) return portalError(act, i(r, "err_code"), s(r, "err_msg"));
                return sb.append("<response cmd=\"").append(xa(act)).append("\" error=\"0\" total_count=\"").append(i(r, "total_count")).append("\"/>\n").toString();
            }
            case "app/about":
                return sb.append("<response cmd=\"about\" error=\"0\" about_url=\"").append(xa(aboutUrl())).append("\"/>\n").toString();
            case "app/check_update": {
                JsonObject v = data.getAsJsonObject("version");
                return sb.append("<response cmd=\"check_update\" error=\"0\" build_number=\"").append(i(v, "build_number"))
                        .append("\" about_url=\"").append(xa(s(v, "path"))).append("\" content_html=\"").append(xa(s(v, "release_note"))).append("\"/>\n").toString();
            }
            case "app/feedback": {
                Map<String, String> q = new HashMap<String, String>(p);
                if (!q.containsKey("email")) q.put("email", str(p, "emai"));
                JsonObject r = feedbackCommit(ex, q);
                if (i(r, "err_code") != 0) return portalError("feedback", i(r, "err_code"), s(r, "err_msg"));
                return sb.append("<response cmd=\"feedback\" error=\"0\" id=\"").append(i(r, "id")).append("\"/>\n").toString();
            }
            case "bn/news_commit": {
                JsonObject r = newsCommit(ex, p);
                if (i(r, "err_code") != 0) return portalError(cmd == null ? act : cmd, i(r, "err_code"), s(r, "err_msg"));
                return sb.append("<response cmd=\"").append(xa(cmd == null ? act : cmd)).append("\" error=\"0\" id=\"").append(i(r, "id")).append("\"/>\n").toString();
            }
            default:
                return portalError(cmd == null ? act : cmd, ERR_PARAM, "不支持的接口: " + key);
        }
    }

    private static String portalError(String cmd, int code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response cmd=\"" + xa(cmd) + "\" error=\"" + code + "\" errmsg=\"" + xa(msg) + "\"/>\n";
    }

    private static void xmlPost(StringBuilder sb, JsonObject post) {
        JsonObject x = post.deepCopy();
        x.addProperty("image_count", Data.list(post, "image").size());
        if (!x.has("image_url")) x.addProperty("image_url", s(post, "thumb"));
        List<JsonObject> images = Data.list(post, "image");
        sb.append("  <post").append(Data.attrs(x)).append(images.isEmpty() ? "/>\n" : ">\n");
        if (!images.isEmpty()) {
            for (JsonObject img : images) {
                sb.append("    <image thumbnail=\"").append(xa(s(img, "thumbnail").isEmpty() ? s(img, "url") : s(img, "thumbnail")))
                        .append("\" url=\"").append(xa(s(img, "url"))).append("\" desc=\"").append(xa(s(img, "desc"))).append("\"/>\n");
            }
            sb.append("  </post>\n");
        }
    }

    private String aboutUrl() {
        return s(data, "about_url").isEmpty() ? base + "/h5/about.html" : s(data, "about_url");
    }

    // ------------------------------------------------------------------ app, ads, areas

    private JsonObject adQuery(Map<String, String> p) {
        String label = str(p, "label");
        String cid = str(p, "cid");
        int limit = toInt(p.get("limit"));
        long now = now();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject ad : ads) {
            if (!label.isEmpty() && !label.equals(s(ad, "label"))) continue;
            if (!cid.isEmpty() && !s(ad, "cid").isEmpty() && !cid.equals(s(ad, "cid"))) continue;
            if (!s(ad, "start").isEmpty() && Data.time(s(ad, "start"), loadedAt) > now) continue;
            if (!s(ad, "end").isEmpty() && Data.time(s(ad, "end"), loadedAt) < now) continue;
            JsonObject x = ad.deepCopy();
            x.remove("start");
            x.remove("end");
            out.add(x);
            if (limit > 0 && out.size() >= limit) break;
        }
        return ok("ad", Data.array(out));
    }

    private JsonObject moduleList(Map<String, String> p) {
        String area = str(p, "area_code");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : modules) {
            if (!areaMatches(s(m, "area_code"), area)) continue;
            JsonObject x = m.deepCopy();
            JsonElement other = m.get("other_attributes");
            if (other != null && other.isJsonObject()) x.addProperty("other_attributes", other.toString());
            out.add(x);
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return i(a, "order") - i(b, "order");
            }
        });
        return ok("module", Data.array(out));
    }

    /** An item of a city ("510800") belongs to its districts ("510802") too; no area matches all. */
    static boolean areaMatches(String itemArea, String wanted) {
        if (itemArea.isEmpty() || wanted.isEmpty() || itemArea.equals(wanted)) return true;
        String city = itemArea.replaceAll("0+$", "");
        return itemArea.endsWith("00") && wanted.startsWith(city);
    }

    private JsonObject launch(Map<String, String> p) {
        if (str(p, "devid").isEmpty()) return err(ERR_PARAM, "缺少设备号");
        JsonObject l = obj("id", newId(), "devid", str(p, "devid"), "devtoken", str(p, "devtoken"), "gps", str(p, "gps"), "street", str(p, "street"), "time", now());
        launches.add(l);
        return ok("launch_id", i(l, "id"), "launch_count", countLaunches(str(p, "devid")));
    }

    private int countLaunches(String devid) {
        int n = 0;
        for (JsonObject l : launches) if (s(l, "devid").equals(devid)) n++;
        return n;
    }

    private JsonObject checkUpdate(Map<String, String> p) {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> e : v.entrySet()) r.add(e.getKey(), e.getValue());
        String mine = str(p, "app_build_number");
        r.addProperty("has_update", !mine.isEmpty() && toInt(mine) < i(v, "build_number") ? 1 : 0);
        return r;
    }

    private JsonObject feedbackCommit(Exchange ex, Map<String, String> p) {
        String message = str(p, "message");
        if (message.isEmpty()) message = str(p, "content");
        if (message.isEmpty()) return err(ERR_PARAM, "反馈内容不能为空");
        String email = str(p, "email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(ERR_PARAM, "邮箱格式不正确");
        JsonObject me = user(ex, p);
        JsonObject f = obj("id", newId(), "message", message, "email", email, "uid", me == null ? "" : s(me, "uid"), "time", now());
        feedback.add(f);
        return ok("id", i(f, "id"));
    }

    // ------------------------------------------------------------------ columns and posts

    private JsonObject findColumn(int id, String code) {
        for (JsonObject c : columns) {
            if ((id > 0 && i(c, "id") == id) || (id <= 0 && !code.isEmpty() && code.equals(s(c, "code")))) return c;
        }
        return null;
    }

    private JsonObject outColumn(JsonObject c) {
        JsonObject x = c.deepCopy();
        x.addProperty("column_id", i(c, "id"));
        x.addProperty("column_name", s(c, "name"));
        if (!x.has("is_display")) x.addProperty("is_display", 1);
        return x;
    }

    private List<JsonObject> children(int id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : columns) {
            if (i(c, "pid") == id && (!c.has("is_display") || i(c, "is_display") == 1)) out.add(outColumn(c));
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return i(a, "order") - i(b, "order");
            }
        });
        return out;
    }

    /** The column asked for (by pid, else pcode; neither gives the root) with its children under "column". */
    private JsonObject columnList(Map<String, String> p) {
        int id = toInt(p.get("pid"));
        String code = str(p, "pcode");
        JsonObject r;
        if (id <= 0 && code.isEmpty()) {
            r = ok("id", 0, "column_id", 0, "pid", "", "code", "", "name", "", "tpl_key", "tpl_column_normal");
        } else {
            JsonObject c = findColumn(id, code);
            if (c == null) return err(ERR_NOT_FOUND, "栏目不存在");
            r = ok();
            for (Map.Entry<String, JsonElement> e : outColumn(c).entrySet()) r.add(e.getKey(), e.getValue());
            id = i(c, "id");
        }
        List<JsonObject> kids = children(id);
        r.add("column", Data.array(kids));
        page(r, kids.size(), 1, Math.max(1, kids.size()));
        return r;
    }

    private Set<Integer> subtree(int id) {
        Set<Integer> ids = new HashSet<Integer>();
        ids.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject c : columns) {
                if (ids.contains(i(c, "pid")) && ids.add(i(c, "id"))) grew = true;
            }
        }
        return ids;
    }

    private JsonObject findPost(int id) {
        for (JsonObject post : posts) {
            if (i(post, "post_id") == id) return post;
        }
        return null;
    }

    private String postUrl(JsonObject post) {
        return s(post, "url").isEmpty() ? base + "/h5/post.html?id=" + i(post, "post_id") : s(post, "url");
    }

    private JsonObject outPost(Exchange ex, JsonObject post, JsonObject me) {
        JsonObject x = post.deepCopy();
        String key = "post:" + i(post, "post_id");
        x.addProperty("id", i(post, "post_id"));
        x.addProperty("url", postUrl(post));
        x.addProperty("comment_count", commentCount("post", String.valueOf(i(post, "post_id"))));
        x.addProperty("like_count", likes.containsKey(key) ? likes.get(key).size() : 0);
        x.addProperty("liked", me != null && likes.containsKey(key) && likes.get(key).contains(s(me, "uid")) ? 1 : 0);
        x.addProperty("scan_count", i(post, "scan_count") + (scans.containsKey(key) ? scans.get(key) : 0));
        x.addProperty("share_count", shareCount("post", String.valueOf(i(post, "post_id"))));
        x.addProperty("image_count", Data.list(post, "image").size());
        JsonObject c = findColumn(i(post, "column_id"), "");
        if (c != null) x.addProperty("column_code", s(c, "code"));
        x.addProperty("ptime_str", fmt(l(post, "ptime"), "yyyy-MM-dd HH:mm"));
        return x;
    }

    private JsonObject postList(Exchange ex, Map<String, String> p) {
        int columnId = toInt(p.get("column_id"));
        String code = str(p, "column_code");
        String flag = str(p, "flag");
        String type = str(p, "post_type");
        String kw = str(p, "kw").toLowerCase(Locale.ROOT);
        long start = toInt(p.get("start_time"));
        Set<Integer> ids = null;
        if (columnId > 0 || !code.isEmpty()) {
            JsonObject c = findColumn(columnId, code);
            if (c == null) return err(ERR_NOT_FOUND, "栏目不存在");
            ids = subtree(i(c, "id"));
        }
        JsonObject me = user(ex, p);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject post : posts) {
            if (ids != null && !ids.contains(i(post, "column_id"))) continue;
            if (!type.isEmpty() && !type.equals(s(post, "post_type"))) continue;
            if (!flag.isEmpty() && !matchesFlag(s(post, "flag"), flag)) continue;
            if (start > 0 && l(post, "ptime") < start) continue;
            if (!kw.isEmpty() && !(s(post, "title") + " " + s(post, "summary")).toLowerCase(Locale.ROOT).contains(kw)) continue;
            hits.add(post);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int pr = i(b, "priority") - i(a, "priority");
                return pr != 0 ? pr : Long.compare(l(b, "ptime"), l(a, "ptime"));
            }
        });
        int pi = pageIndex(p);
        int ps = pageSize(p, 10);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject post : slice(hits, pi, ps)) out.add(outPost(ex, post, me));
        JsonObject r = ok("post", Data.array(out));
        page(r, hits.size(), pi, ps);
        return r;
    }

    /** A post flagged "fh" matches a request for "f", "h" or "fh"; a request for "fh" takes either flag. */
    private static boolean matchesFlag(String postFlags, String wanted) {
        for (char c : wanted.toCharArray()) {
            if (postFlags.indexOf(c) >= 0) return true;
        }
        return false;
    }

    private JsonObject postInfo(Exchange ex, Map<String, String> p) {
        int id = toInt(p.get("post_id"));
        if (id == 0) id = toInt(p.get("id"));
        if (id == 0) return err(ERR_PARAM, "缺少参数 post_id");
        JsonObject post = findPost(id);
        if (post == null) return err(ERR_NOT_FOUND, "内容不存在");
        String type = str(p, "post_type");
        if (type.isEmpty()) type = str(p, "type");
        if (!type.isEmpty() && !type.equals(s(post, "post_type"))) return err(ERR_NOT_FOUND, "内容类型不符");
        JsonObject out = outPost(ex, post, user(ex, p));
        String key = "post:" + id;
        scans.put(key, scans.containsKey(key) ? scans.get(key) + 1 : 1);
        JsonObject r = ok();
        for (Map.Entry<String, JsonElement> e : out.entrySet()) r.add(e.getKey(), e.getValue());
        r.add("post", out);
        return r;
    }

    private JsonObject contentList(Map<String, String> p) {
        String code = str(p, "column_code");
        JsonObject c = findColumn(toInt(p.get("column_id")), code);
        if (c == null) return err(ERR_NOT_FOUND, "栏目不存在");
        Set<Integer> ids = subtree(i(c, "id"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject post : posts) {
            if (ids.contains(i(post, "column_id"))) {
                out.add(obj("id", s(post, "post_id"), "post_type", s(post, "post_type"), "title", s(post, "title"), "thumb", s(post, "thumb"), "url", postUrl(post)));
            }
        }
        return ok("data", Data.array(out));
    }

    // ------------------------------------------------------------------ nettv

    private JsonObject findChannel(String id) {
        for (JsonObject c : channels) {
            if (s(c, "id").equals(id)) return c;
        }
        return null;
    }

    /** The programmes of a channel on a day ("yyyyMMdd"), with their start and end in seconds. */
    private List<JsonObject> schedule(JsonObject channel, String day) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(day));
        } catch (ParseException e) {
            throw new IllegalArgumentException(day);
        }
        int weekday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
        long midnight = cal.getTimeInMillis() / 1000;
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject pgm : Data.list(channel, "programmes")) {
            JsonElement days = pgm.get("days");
            if (days != null && days.isJsonArray()) {
                boolean on = false;
                for (JsonElement d : days.getAsJsonArray()) if (d.getAsInt() == weekday) on = true;
                if (!on) continue;
            }
            String[] hm = s(pgm, "playtime").split(":");
            JsonObject x = pgm.deepCopy();
            x.addProperty("start", midnight + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L);
            out.add(x);
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(a, "start"), l(b, "start"));
            }
        });
        for (int n = 0; n < out.size(); n++) {
            // the last programme of the day runs on until the first one of the next morning
            out.get(n).addProperty("end", n + 1 < out.size() ? l(out.get(n + 1), "start") : l(out.get(0), "start") + 86400);
            out.get(n).addProperty("index", n);
        }
        return out;
    }

    private static String normalizeDay(String date) {
        String d = date.replace("-", "").replace("/", "");
        return d.matches("\\d{8}") ? d : null;
    }

    private JsonObject playInfo(JsonObject channel, String day, JsonObject pgm) {
        long now = now();
        long start = l(pgm, "start");
        long end = l(pgm, "end");
        boolean past = end <= now;
        boolean onPlay = start <= now && now < end;
        long playId = (channels.indexOf(channel) + 1) * 100000000000L + Long.parseLong(day) * 100 + i(pgm, "index");
        String chn = s(channel, "id");
        String review = base + "/media/review/" + chn + "/" + day + "/" + s(pgm, "pgmid");
        // the players read presenters as the DJs' uids (ExRadioMainActvity.parseDjInfo, ExBeanUtil)
        return obj("playid", playId, "chnid", chn, "pgmid", s(pgm, "pgmid"), "name", s(pgm, "name"),
                "on_play", onPlay ? 1 : 0, "playdate", day, "playtime", fmt(start, "HH:mm:ss"),
                "review_able", past ? 1 : 0, "downable", past && i(pgm, "downable") == 1 ? 1 : 0,
                "downurl", past && i(pgm, "downable") == 1 ? review + ".mp3" : "",
                "duration", String.valueOf(end - start), "presenters", s(pgm, "dj"),
                "url", onPlay ? s(channel, "live_hls") : past ? review + ".m3u8" : "");
    }

    private JsonObject channelList(Map<String, String> p) {
        String type = str(p, "type").toLowerCase(Locale.ROOT);
        String area = str(p, "area_code");
        String today = fmt(now(), "yyyyMMdd");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : channels) {
            if (!type.isEmpty() && !type.equals(s(c, "type"))) continue;
            if (!areaMatches(s(c, "channel_area"), area)) continue;
            JsonObject x = c.deepCopy();
            x.remove("programmes");
            x.addProperty("on_play_id", "");
            x.addProperty("on_play_title", "");
            String yesterday = fmt(now() - 86400, "yyyyMMdd");
            for (String day : new String[]{yesterday, today}) {
                for (JsonObject pgm : schedule(c, day)) {
                    JsonObject info = playInfo(c, day, pgm);
                    if (i(info, "on_play") == 1) {
                        x.addProperty("on_play_id", s(info, "playid"));
                        x.addProperty("on_play_title", s(info, "name"));
                    }
                }
            }
            out.add(x);
        }
        return ok("channel", Data.array(out));
    }

    private JsonObject programmeList(Map<String, String> p) {
        JsonObject c = findChannel(str(p, "chnid"));
        if (c == null) return err(ERR_NOT_FOUND, "频道不存在");
        String day = normalizeDay(str(p, "date"));
        if (day == null) day = fmt(now(), "yyyyMMdd");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject pgm : schedule(c, day)) {
            out.add(obj("chnid", s(c, "id"), "pgmid", s(pgm, "pgmid"), "name", s(pgm, "name"), "playtime", s(pgm, "playtime"),
                    "playmode", s(pgm, "playmode"), "comment", s(pgm, "comment"), "dj", s(pgm, "dj")));
        }
        return ok("pgm", Data.array(out));
    }

    private JsonObject playList(Map<String, String> p) {
        JsonObject c = findChannel(str(p, "chnid"));
        if (c == null) return err(ERR_NOT_FOUND, "频道不存在");
        String date = str(p, "date");
        String day = date.isEmpty() ? fmt(now(), "yyyyMMdd") : normalizeDay(date);
        if (day == null) return err(ERR_PARAM, "日期格式错误: " + date);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject pgm : schedule(c, day)) out.add(playInfo(c, day, pgm));
        return ok("play", Data.array(out));
    }

    // ------------------------------------------------------------------ user behaviour

    private String busiKey(Map<String, String> p) {
        return str(p, "busi_type") + ":" + str(p, "busi_id");
    }

    private int commentCount(String type, String id) {
        int n = 0;
        for (JsonObject c : comments) {
            if (s(c, "busi_type").equals(type) && s(c, "busi_id").equals(id) && i(c, "state") != 2) n++;
        }
        return n;
    }

    private int shareCount(String type, String id) {
        int n = 0;
        for (JsonObject s : shares) if (s(s, "busi_type").equals(type) && s(s, "busi_id").equals(id)) n++;
        return n;
    }

    /** Whether the thing commented, liked or kept exists (posts, tips, channels, programmes, comments). */
    private boolean exists(String type, String id) {
        // the app names a comment (to reply to it or like it) by its id and the busi_type of what it was left on
        JsonObject c = findComment(toInt(id));
        if (c != null && s(c, "busi_type").equals(type)) return true;
        switch (type) {
            case "post": return findPost(toInt(id)) != null;
            case "bn":
            case "news": return findTip(toInt(id)) != null;
            case "comment": return findComment(toInt(id)) != null;
            case "channel": return findChannel(id) != null;
            default: return !id.isEmpty() && !"0".equals(id);
        }
    }

    private JsonObject findComment(int id) {
        for (JsonObject c : comments) if (i(c, "id") == id) return c;
        return null;
    }

    private JsonObject commentCommit(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        String text = str(p, "comment");
        if (text.isEmpty()) return err(ERR_PARAM, "评论内容不能为空");
        if (str(p, "busi_type").isEmpty() || str(p, "busi_id").isEmpty()) return err(ERR_PARAM, "缺少参数 busi_type/busi_id");
        if (!exists(str(p, "busi_type"), str(p, "busi_id"))) return err(ERR_NOT_FOUND, "评论对象不存在");
        JsonObject c = obj("id", newId(), "busi_type", str(p, "busi_type"), "busi_id", str(p, "busi_id"), "uid", s(me, "uid"),
                "comment", text, "time", now(), "state", 0);
        comments.add(c);
        return ok("comment_id", i(c, "id"), "comment_count", commentCount(str(p, "busi_type"), str(p, "busi_id")));
    }

    private JsonObject outComment(JsonObject c, JsonObject me) {
        JsonObject author = userById(s(c, "uid"));
        String key = s(c, "busi_type") + ":" + i(c, "id");
        Set<String> who = likes.get(key);
        return obj("id", s(c, "id"), "uid", s(c, "uid"), "avatar", author == null ? "" : s(author, "avatar"),
                "nickname", author == null ? s(c, "nickname") : s(author, "nickname"), "time", fmt(l(c, "time"), "yyyy-MM-dd HH:mm"),
                "comment", s(c, "comment"), "like_count", String.valueOf(who == null ? 0 : who.size()),
                "comment_count", String.valueOf(commentCount(s(c, "busi_type"), s(c, "id"))),
                "liked", me != null && who != null && who.contains(s(me, "uid")) ? 1 : 0, "state", i(c, "state"));
    }

    private JsonObject commentList(Exchange ex, Map<String, String> p) {
        String type = str(p, "busi_type");
        String id = str(p, "busi_id");
        if (type.isEmpty() || id.isEmpty()) return err(ERR_PARAM, "缺少参数 busi_type/busi_id");
        final boolean hot = str(p, "order_by").startsWith("hot") || str(p, "order_by").startsWith("like");
        JsonObject me = user(ex, p);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if (s(c, "busi_type").equals(type) && s(c, "busi_id").equals(id) && i(c, "state") != 2) hits.add(c);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (hot) {
                    Set<String> la = likes.get(s(a, "busi_type") + ":" + i(a, "id"));
                    Set<String> lb = likes.get(s(b, "busi_type") + ":" + i(b, "id"));
                    int d = (lb == null ? 0 : lb.size()) - (la == null ? 0 : la.size());
                    if (d != 0) return d;
                }
                return Long.compare(l(b, "time"), l(a, "time"));
            }
        });
        int pi = pageIndex(p);
        int ps = pageSize(p, 10);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : slice(hits, pi, ps)) out.add(outComment(c, me));
        JsonObject r = ok("comment", Data.array(out));
        page(r, hits.size(), pi, ps);
        return r;
    }

    private JsonObject likeCommit(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        if (!exists(str(p, "busi_type"), str(p, "busi_id"))) return err(ERR_NOT_FOUND, "点赞对象不存在");
        String key = busiKey(p);
        Set<String> who = likes.get(key);
        if (who == null) likes.put(key, who = new HashSet<String>());
        if ("cancel".equals(str(p, "action"))) who.remove(s(me, "uid"));
        else who.add(s(me, "uid"));
        return ok("liked", who.contains(s(me, "uid")) ? 1 : 0, "like_count", who.size());
    }

    private JsonObject favorCommit(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        if (!exists(str(p, "busi_type"), str(p, "busi_id"))) return err(ERR_NOT_FOUND, "收藏对象不存在");
        Map<String, Long> mine = favors.get(s(me, "uid"));
        if (mine == null) favors.put(s(me, "uid"), mine = new LinkedHashMap<String, Long>());
        if ("cancel".equals(str(p, "action"))) mine.remove(busiKey(p));
        else if (!mine.containsKey(busiKey(p))) mine.put(busiKey(p), now());
        return ok("favored", mine.containsKey(busiKey(p)) ? 1 : 0);
    }

    private JsonObject favorList(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        Map<String, Long> mine = favors.get(s(me, "uid"));
        List<JsonObject> all = new ArrayList<JsonObject>();
        if (mine != null) {
            for (Map.Entry<String, Long> e : mine.entrySet()) {
                String[] k = e.getKey().split(":", 2);
                JsonObject x = obj("busi_type", k[0], "busi_id", k[1], "time", e.getValue());
                if ("post".equals(k[0]) && findPost(toInt(k[1])) != null) {
                    JsonObject post = findPost(toInt(k[1]));
                    x.addProperty("title", s(post, "title"));
                    x.addProperty("thumb", s(post, "thumb"));
                    x.addProperty("post_type", s(post, "post_type"));
                } else if ("channel".equals(k[0]) && findChannel(k[1]) != null) {
                    x.addProperty("title", s(findChannel(k[1]), "name"));
                    x.addProperty("thumb", s(findChannel(k[1]), "logo_normal"));
                }
                all.add(0, x);
            }
        }
        int pi = pageIndex(p);
        int ps = pageSize(p, 10);
        JsonObject r = ok("favor", Data.array(slice(all, pi, ps)));
        page(r, all.size(), pi, ps);
        return r;
    }

    private JsonObject reserveCommit(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        if (str(p, "busi_id").isEmpty()) return err(ERR_PARAM, "缺少参数 busi_id");
        String key = busiKey(p);
        Set<String> who = reserves.get(key);
        if (who == null) reserves.put(key, who = new HashSet<String>());
        if ("cancel".equals(str(p, "action"))) who.remove(s(me, "uid"));
        else who.add(s(me, "uid"));
        return ok("reserved", who.contains(s(me, "uid")) ? 1 : 0, "reserve_count", who.size());
    }

    private JsonObject useriStat(Exchange ex, Map<String, String> p) {
        String type = str(p, "busi_type");
        String id = str(p, "busi_id");
        if (type.isEmpty() || id.isEmpty()) return err(ERR_PARAM, "缺少参数 busi_type/busi_id");
        JsonObject me = user(ex, p);
        String key = type + ":" + id;
        String uid = me == null ? "" : s(me, "uid");
        Map<String, Long> mine = favors.get(uid);
        int scan = scans.containsKey(key) ? scans.get(key) : 0;
        if ("post".equals(type) && findPost(toInt(id)) != null) scan += i(findPost(toInt(id)), "scan_count");
        return ok("comment_count", String.valueOf(commentCount(type, id)),
                "like_count", String.valueOf(likes.containsKey(key) ? likes.get(key).size() : 0),
                "liked", likes.containsKey(key) && likes.get(key).contains(uid) ? 1 : 0,
                "favored", String.valueOf(mine != null && mine.containsKey(key) ? 1 : 0),
                "reserved", reserves.containsKey(key) && reserves.get(key).contains(uid) ? 1 : 0,
                "share_count", String.valueOf(shareCount(type, id)), "scan_count", String.valueOf(scan));
    }

    private JsonObject shareRequest(Map<String, String> p) {
        String type = str(p, "busi_type");
        String id = str(p, "busi_id");
        String title;
        String image;
        String url;
        if ("post".equals(type) && findPost(toInt(id)) != null) {
            JsonObject post = findPost(toInt(id));
            title = s(post, "title");
            image = s(post, "thumb");
            url = postUrl(post);
        } else if (("bn".equals(type) || "news".equals(type)) && findTip(toInt(id)) != null) {
            JsonObject tip = findTip(toInt(id));
            title = s(tip, "content");
            image = Data.list(tip, "media").isEmpty() ? "" : s(Data.list(tip, "media").get(0), "thumbnail");
            url = base + "/h5/news.html?id=" + id;
        } else if ("channel".equals(type) && findChannel(id) != null) {
            title = s(findChannel(id), "name");
            image = s(findChannel(id), "logo_normal");
            url = s(findChannel(id), "live_hls");
        } else {
            return err(ERR_NOT_FOUND, "分享对象不存在");
        }
        return ok("share_text", title, "share_image_url", image, "share_url", url);
    }

    private JsonObject shareCommit(Exchange ex, Map<String, String> p) {
        if (str(p, "busi_type").isEmpty() || str(p, "busi_id").isEmpty()) return err(ERR_PARAM, "缺少参数 busi_type/busi_id");
        JsonObject me = user(ex, p);
        shares.add(obj("busi_type", str(p, "busi_type"), "busi_id", str(p, "busi_id"), "platform", str(p, "share_platform"),
                "text", str(p, "share_text"), "url", str(p, "share_url"), "uid", me == null ? "" : s(me, "uid"), "time", now()));
        return ok("share_count", shareCount(str(p, "busi_type"), str(p, "busi_id")));
    }

    private JsonObject scanCommit(Map<String, String> p) {
        if (str(p, "busi_id").isEmpty()) return err(ERR_PARAM, "缺少参数 busi_id");
        String key = busiKey(p);
        scans.put(key, scans.containsKey(key) ? scans.get(key) + 1 : 1);
        return ok("scan_count", scans.get(key));
    }

    // ------------------------------------------------------------------ tips (bn)

    private JsonObject findTopic(int id) {
        for (JsonObject t : topics) if (i(t, "id") == id) return t;
        return null;
    }

    private JsonObject findTip(int id) {
        for (JsonObject t : tips) if (i(t, "id") == id) return t;
        return null;
    }

    private JsonObject topicList(Map<String, String> p) {
        int type = toInt(p.get("type"));
        boolean all = toInt(p.get("query_all")) == 1;
        boolean onlyPublish = toInt(p.get("only_publish")) == 1;
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject t : topics) {
            if (!all && type != 0 && i(t, "type") != type) continue;
            if (onlyPublish && i(t, "publish") != 1) continue;
            JsonObject x = t.deepCopy();
            x.addProperty("news_count", countTips(i(t, "id")));
            hits.add(x);
        }
        int pi = pageIndex(p);
        int ps = pageSize(p, 100);
        JsonObject r = ok("topic", Data.array(slice(hits, pi, ps)));
        page(r, hits.size(), pi, ps);
        r.addProperty("total_count", hits.size());
        return r;
    }

    private int countTips(int topic) {
        int n = 0;
        for (JsonObject t : tips) if (i(t, "topic_id") == topic && i(t, "state") == 1) n++;
        return n;
    }

    private JsonObject outTip(JsonObject t, JsonObject me) {
        JsonObject author = userById(s(t, "uid"));
        String key = "bn:" + i(t, "id");
        Set<String> who = likes.get(key);
        JsonArray media = new JsonArray();
        for (JsonObject m : Data.list(t, "media")) media.add(m);
        return obj("id", i(t, "id"), "topic_id", i(t, "topic_id"), "nickname", author == null ? s(t, "uname") : s(author, "nickname"),
                "headimg", author == null ? "" : s(author, "avatar"), "content", s(t, "content"), "bl_time", l(t, "time"),
                "image_count", media.size(), "place", s(t, "place"), "like_count", who == null ? 0 : who.size(),
                "share_count", shareCount("bn", s(t, "id")), "comment_count", commentCount("bn", s(t, "id")),
                "liked", me != null && who != null && who.contains(s(me, "uid")) ? 1 : 0, "state", i(t, "state"),
                "media", media.toString());
    }

    private JsonObject newsList(Exchange ex, Map<String, String> p) {
        int topic = toInt(p.get("topic_id"));
        boolean onlyMe = toInt(p.get("only_me")) == 1;
        String kw = str(p, "kw");
        int type = toInt(p.get("type"));
        JsonObject me = user(ex, p);
        if (onlyMe && me == null) return err(ERR_LOGIN, "请先登录");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject t : tips) {
            if (topic > 0 && i(t, "topic_id") != topic) continue;
            if (topic <= 0 && type > 0) {
                JsonObject tp = findTopic(i(t, "topic_id"));
                if (tp == null || i(tp, "type") != type) continue;
            }
            if (onlyMe ? !s(t, "uid").equals(s(me, "uid")) : i(t, "state") != 1) continue;
            if (!kw.isEmpty() && !s(t, "content").contains(kw)) continue;
            hits.add(t);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int top = i(b, "top") - i(a, "top");
                return top != 0 ? top : Long.compare(l(b, "time"), l(a, "time"));
            }
        });
        int pi = pageIndex(p);
        int ps = pageSize(p, 10);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : slice(hits, pi, ps)) out.add(outTip(t, me));
        JsonObject r = ok("news", Data.array(out));
        page(r, hits.size(), pi, ps);
        return r;
    }

    private JsonObject newsCommit(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        int topicId = toInt(p.get("topic_id"));
        if (topicId == 0) topicId = toInt(p.get("topic"));
        if (findTopic(topicId) == null) return err(ERR_NOT_FOUND, "话题不存在");
        String content = str(p, "content");
        JsonArray media = new JsonArray();
        String medias = str(p, "medias");
        if (medias.startsWith("[")) {
            for (JsonElement e : com.google.gson.JsonParser.parseString(medias).getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                if (s(m, "media_url").isEmpty() && s(m, "media_type").isEmpty()) continue;
                m.addProperty("id", newId());
                media.add(m);
            }
        } else if (!str(p, "media_url").isEmpty()) {
            media.add(obj("id", newId(), "media_type", str(p, "media_type"), "media_url", str(p, "media_url"), "thumbnail", str(p, "thumbnail"), "description", ""));
        }
        if (content.isEmpty() && media.size() == 0) return err(ERR_PARAM, "爆料内容不能为空");
        long now = now();
        JsonObject tip = obj("id", newId(), "uid", s(me, "uid"), "uname", str(p, "uname"), "topic_id", topicId, "content", content,
                "place", str(p, "place"), "source", str(p, "source"), "time", now, "state", 1, "media", media);
        tips.add(tip);
        JsonObject first = media.size() > 0 ? media.get(0).getAsJsonObject() : null;
        JsonObject doc = obj("id", newId(), "tip_id", i(tip, "id"), "title", content.length() > 20 ? content.substring(0, 20) : content,
                "doc_source", "爆料", "media_type", first == null ? "text" : s(first, "media_type"), "media_file", first == null ? "" : s(first, "media_url"),
                "create_uname", s(me, "nickname"), "create_time", String.valueOf(now), "send_time", String.valueOf(now),
                "expect_audit_time", String.valueOf(now + 86400), "state", "0", "audit_time", "",
                "thumb", first == null ? "" : s(first, "thumbnail"), "doc_url", base + "/h5/news.html?id=" + i(tip, "id"), "track", new JsonArray());
        docs.add(doc);
        log("tip " + i(tip, "id") + " from " + s(me, "acct") + ": " + content);
        return ok("act", "news_commit", "mod", "bn", "id", i(tip, "id"));
    }

    private JsonObject myNewsCount(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        int type = toInt(p.get("type"));
        int n = 0;
        for (JsonObject t : tips) {
            if (!s(t, "uid").equals(s(me, "uid"))) continue;
            JsonObject tp = findTopic(i(t, "topic_id"));
            if (type > 0 && (tp == null || i(tp, "type") != type)) continue;
            n++;
        }
        JsonObject r = ok("total_count", n);
        page(r, n, 1, Math.max(1, n));
        return r;
    }

    // ------------------------------------------------------------------ audit (doc, comments)

    private JsonObject auditCounts(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        int right = me == null ? 0 : i(me, "audit_right");
        int newDocs = 0;
        for (JsonObject d : docs) if (!audited(d)) newDocs++;
        int pending = 0;
        for (JsonObject c : comments) if (i(c, "state") == 0) pending++;
        return ok("audit_right", right, "new_doc_count", right == 1 ? newDocs : 0, "need_audit_count", right == 1 ? pending : 0);
    }

    /** A document audited passes or fails (the app's states); any other state waits for audit. */
    private static boolean audited(JsonObject d) {
        return "pass".equals(s(d, "state")) || "fail".equals(s(d, "state"));
    }

    private JsonObject auditor(Exchange ex, Map<String, String> p) {
        JsonObject me = user(ex, p);
        if (me == null) return err(ERR_LOGIN, "请先登录");
        if (i(me, "audit_right") != 1) return err(ERR_RIGHT, "没有审核权限");
        return null;
    }

    private JsonObject docList(Exchange ex, Map<String, String> p) {
        JsonObject denied = auditor(ex, p);
        if (denied != null) return denied;
        String type = str(p, "type");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (int n = docs.size() - 1; n >= 0; n--) {
            JsonObject d = docs.get(n);
            if ("unaudited".equals(type) ? audited(d) : "audited".equals(type) ? !audited(d)
                    : !type.isEmpty() && !"all".equals(type) && !type.equals(s(d, "state"))) continue;
            JsonObject x = d.deepCopy();
            x.remove("track");
            hits.add(x);
        }
        int pi = pageIndex(p);
        int ps = pageSize(p, 10);
        JsonObject r = ok("doc", Data.array(slice(hits, pi, ps)));
        page(r, hits.size(), pi, ps);
        return r;
    }

    private JsonObject findDoc(int id) {
        for (JsonObject d : docs) if (i(d, "id") == id) return d;
        return null;
    }

    private JsonObject docItem(Exchange ex, Map<String, String> p) {
        JsonObject denied = auditor(ex, p);
        if (denied != null) return denied;
        JsonObject d = findDoc(toInt(p.get("id")));
        if (d == null) return err(ERR_NOT_FOUND, "稿件不存在");
        JsonObject r = ok("act", "doc_item", "mod", "doc");
        for (Map.Entry<String, JsonElement> e : d.entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        if (!r.has("doc_url")) r.addProperty("doc_url", "");
        return r;
    }

    private JsonObject docAudit(Exchange ex, Map<String, String> p) {
        JsonObject denied = auditor(ex, p);
        if (denied != null) return denied;
        JsonObject d = findDoc(toInt(p.get("id")));
        if (d == null) return err(ERR_NOT_FOUND, "稿件不存在");
        String state = str(p, "state");
        if (state.isEmpty()) return err(ERR_PARAM, "缺少参数 state");
        JsonObject me = user(ex, p);
        String when = String.valueOf(now());
        d.addProperty("state", state);
        d.addProperty("audit_time", when);
        d.getAsJsonArray("track").add(obj("audit_comment", str(p, "comment"), "audit_time", when, "audit_uname", s(me, "nickname"), "audit_state", state));
        JsonObject tip = findTip(i(d, "tip_id"));
        if (tip != null) tip.addProperty("state", "2".equals(state) || "fail".equals(state) ? 2 : 1);
        return ok("act", "audit", "mod", "doc", "state", state);
    }

    // ------------------------------------------------------------------ tvportal

    private synchronized void tvportal(Exchange ex) throws Exception {
        String path = ex.path;
        if (path.endsWith("/svrip.php")) {
            ex.send(200, "text/plain; charset=utf-8", ex.host.isEmpty() ? "portal.example" : ex.host);
            return;
        }
        String m = ex.query.containsKey("m") ? ex.query.get("m") : "";
        String f = ex.query.containsKey("f") ? ex.query.get("f") : "";
        if ("breaknews".equals(m) && "upload".equals(f)) {
            byte[] raw = ex.body;
            if (!ex.parts.isEmpty()) raw = ex.filePart().data;
            int eol = Exchange.indexOf(raw, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol < 0) {
                ex.send(200, "text/plain", "ERR");
                return;
            }
            Map<String, String> ctl = new HashMap<String, String>();
            for (String kv : new String(raw, 0, eol, StandardCharsets.UTF_8).split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) ctl.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
            String file = ctl.containsKey("file") ? ctl.get("file") : "";
            int seq = toInt(ctl.get("step_seq"));
            int total = toInt(ctl.get("step_total"));
            int size = toInt(ctl.get("size_block"));
            if (file.isEmpty() || total <= 0 || size < 0 || eol + 2 + size > raw.length) {
                ex.send(200, "text/plain", "ERR");
                return;
            }
            byte[] block = new byte[size];
            System.arraycopy(raw, eol + 2, block, 0, size);
            Map<Integer, byte[]> got = blocks.get(file);
            if (got == null) blocks.put(file, got = new HashMap<Integer, byte[]>());
            got.put(seq, block);
            String reply = "OK step_seq=" + seq + ";step_total=" + total + ";received=" + got.size();
            if (got.size() >= total) {
                java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
                List<Integer> order = new ArrayList<Integer>(got.keySet());
                Collections.sort(order);
                for (Integer k : order) all.write(got.get(k));
                String local = file.startsWith(base) ? file.substring(base.length()) : file;
                files.put(local, all.toByteArray());
                blocks.remove(file);
                reply += ";complete=1";
            }
            ex.send(200, "text/plain; charset=utf-8", reply);
            return;
        }
        if ("yaantv".equals(m) && ("aboutus".equals(f) || "contactus".equals(f))) {
            ex.send(200, "text/plain; charset=utf-8", s(data, "aboutus".equals(f) ? "about_text" : "contact_text"));
            return;
        }
        ex.notFound();
    }

    // ------------------------------------------------------------------ H5 pages

    private synchronized void h5(Exchange ex) throws Exception {
        String path = ex.path;
        Map<String, String> p = new LinkedHashMap<String, String>(ex.query);
        p.putAll(ex.form);
        JsonObject me = user(ex, p);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
        if (path.startsWith("/h5/post.html")) {
            JsonObject post = findPost(toInt(p.get("id")));
            if (post == null) {
                ex.send(404, "text/html; charset=utf-8", h.append("<title>404</title></head><body>内容不存在</body></html>").toString());
                return;
            }
            h.append("<title>").append(xa(s(post, "title"))).append("</title></head><body><h1>").append(xa(s(post, "title"))).append("</h1><p>")
                    .append(fmt(l(post, "ptime"), "yyyy-MM-dd HH:mm")).append("</p>");
            if (!s(post, "thumb").isEmpty()) h.append("<img src=\"").append(xa(s(post, "thumb"))).append("\">");
            h.append(s(post, "content_html").isEmpty() ? "<p>" + xa(s(post, "summary")) + "</p>" : s(post, "content_html"));
            h.append("<p>").append(commentCount("post", s(post, "post_id"))).append(" 条评论</p></body></html>");
        } else if (path.startsWith("/h5/news.html")) {
            JsonObject tip = findTip(toInt(p.get("id")));
            if (tip == null) {
                ex.send(404, "text/html; charset=utf-8", h.append("</head><body>爆料不存在</body></html>").toString());
                return;
            }
            JsonObject out = outTip(tip, me);
            h.append("<title>爆料</title></head><body><p>").append(xa(s(out, "nickname"))).append(" ").append(fmt(l(tip, "time"), "yyyy-MM-dd HH:mm"))
                    .append("</p><p>").append(xa(s(tip, "content"))).append("</p>");
            for (JsonObject m : Data.list(tip, "media")) {
                h.append("image".equals(s(m, "media_type")) ? "<img src=\"" + xa(s(m, "media_url")) + "\">" : "<a href=\"" + xa(s(m, "media_url")) + "\">" + xa(s(m, "media_type")) + "</a>");
            }
            h.append("</body></html>");
        } else if (path.startsWith("/h5/about.html")) {
            h.append("<title>关于我们</title></head><body><p>").append(xa(s(data, "about_text")).replace("&#10;", "<br>")).append("</p><p>")
                    .append(xa(s(data, "contact_text")).replace("&#10;", "<br>")).append("</p></body></html>");
        } else if ("audit_comment".equals(p.get("act"))) {
            if (me == null || i(me, "audit_right") != 1) {
                ex.send(403, "text/html; charset=utf-8", h.append("<title>评论审核</title></head><body>").append(me == null ? "请先登录" : "没有审核权限").append("</body></html>").toString());
                return;
            }
            if ("POST".equals(ex.method) && p.containsKey("id")) {
                JsonObject c = findComment(toInt(p.get("id")));
                if (c != null) c.addProperty("state", "2".equals(p.get("state")) ? 2 : 1);
            }
            h.append("<title>评论审核</title></head><body><h1>评论审核</h1><ul>");
            for (JsonObject c : comments) {
                if (i(c, "state") != 0) continue;
                JsonObject out = outComment(c, me);
                h.append("<li>").append(xa(s(out, "nickname"))).append(": ").append(xa(s(c, "comment")))
                        .append("<form method=\"post\"><input type=\"hidden\" name=\"id\" value=\"").append(i(c, "id"))
                        .append("\"><button name=\"state\" value=\"1\">通过</button><button name=\"state\" value=\"2\">屏蔽</button></form></li>");
            }
            h.append("</ul></body></html>");
        } else if (path.startsWith("/newui2/")) {
            String code = path.contains("gy.html") ? "app_huodong" : "app_ticai";
            JsonObject c = findColumn(0, code);
            h.append("<title>").append(c == null ? "" : xa(s(c, "name"))).append("</title></head><body><h1>").append(c == null ? "" : xa(s(c, "name"))).append("</h1><ul>");
            if (c != null) {
                Set<Integer> ids = subtree(i(c, "id"));
                for (JsonObject post : posts) {
                    if (!ids.contains(i(post, "column_id"))) continue;
                    h.append("<li><a href=\"").append(xa(postUrl(post))).append("\"><img src=\"").append(xa(s(post, "thumb"))).append("\">")
                            .append(xa(s(post, "title"))).append("</a></li>");
                }
            }
            h.append("</ul>").append(me == null ? "<p>未登录</p>" : "<p>" + xa(s(me, "nickname")) + "</p>").append("</body></html>");
        } else {
            ex.notFound();
            return;
        }
        ex.html(h.toString());
    }

    // ------------------------------------------------------------------ for tests

    public synchronized List<JsonObject> getFeedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    public synchronized List<JsonObject> getTips() {
        return new ArrayList<JsonObject>(tips);
    }

    public synchronized List<JsonObject> getComments() {
        return new ArrayList<JsonObject>(comments);
    }

    /** The ads the server hands out (live: a test may take some away). */
    public synchronized List<JsonObject> getAds() {
        return ads;
    }

    /** Who reserved, liked a busi_type:busi_id key; the shares reported. */
    public synchronized Set<String> getReservers(String key) {
        return reserves.containsKey(key) ? new HashSet<String>(reserves.get(key)) : new HashSet<String>();
    }

    public synchronized Set<String> getLikers(String key) {
        return likes.containsKey(key) ? new HashSet<String>(likes.get(key)) : new HashSet<String>();
    }

    /** The busi_type:busi_id keys a user keeps as favourites. */
    public synchronized Set<String> getFavors(String uid) {
        return favors.containsKey(uid) ? new HashSet<String>(favors.get(uid).keySet()) : new HashSet<String>();
    }

    public synchronized List<JsonObject> getShares() {
        return new ArrayList<JsonObject>(shares);
    }

    public synchronized List<JsonObject> getLaunches() {
        return new ArrayList<JsonObject>(launches);
    }

    /** The verification code last sent to a phone (the SMS the stand-in does not send). */
    public synchronized String getSentCode(String phone) {
        return vcodes.get(phone);
    }
}
