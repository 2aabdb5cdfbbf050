package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * Stand-in for the kindergarten server ({server,app,api,baby-server,media}.example): form POSTs
 * to /baby/index.php/Index/Action/&lt;act&gt; answered in JSON, the resource pages, and the images
 * and videos under /baby/. It answers from stubs/data/baby.json and keeps in memory what the app
 * sends (logins and their phones, comments, messages, likes, collections).
 */
public class BabyServer extends StubServer {

    private static final int PAGE_SIZE = 10;

    private final JsonObject data;
    private final long loadedAt;
    private final List<JsonObject> users = new ArrayList<JsonObject>();
    private final List<JsonObject> students;
    private final List<JsonObject> teachers;
    private final List<JsonObject> cameras;
    private final List<JsonObject> resources;
    private final List<JsonObject> moments = new ArrayList<JsonObject>();
    private final List<JsonObject> reviews = new ArrayList<JsonObject>();
    private final List<JsonObject> activities;
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Map<String, Set<String>> zans = new HashMap<String, Set<String>>();
    private final Map<String, Map<String, Long>> collects = new HashMap<String, Map<String, Long>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId = 5000;

    public BabyServer() {
        this(Data.load("baby.json"));
    }

    public BabyServer(JsonObject data) {
        this.data = data;
        this.loadedAt = Data.now();
        for (JsonObject u : Data.list(data, "users")) users.add(u.deepCopy());
        students = Data.list(data, "students");
        teachers = Data.list(data, "teachers");
        cameras = Data.list(data, "cameras");
        resources = Data.list(data, "resources");
        activities = Data.list(data, "activities");
        for (JsonObject m : Data.list(data, "moments")) moments.add(timed(m, "wm_time"));
        for (JsonObject m : Data.list(data, "reviews")) reviews.add(timed(m, "wm_time"));
        for (JsonObject c : Data.list(data, "comments")) comments.add(timed(c, "comment_time"));
        for (JsonObject c : Data.list(data, "messages")) messages.add(timed(c, "time"));
    }

    private JsonObject timed(JsonObject o, String key) {
        JsonObject x = o.deepCopy();
        x.addProperty(key, Data.time(s(o, key), loadedAt));
        return x;
    }

    @Override
    protected void serve(Exchange ex) throws Exception {
        String path = ex.path;
        log(ex.method + " " + ex.host + ex.http.getRequestURI());
        String lower = path.toLowerCase(Locale.ROOT);
        String prefix = "/baby/index.php/index/action/";
        if (lower.startsWith(prefix)) {
            String act = path.substring(prefix.length());
            int slash = act.indexOf('/');
            if (slash >= 0) act = act.substring(0, slash);
            Map<String, String> p = new LinkedHashMap<String, String>(ex.query);
            p.putAll(ex.form);
            if ("resource_detail".equalsIgnoreCase(act)) {
                resourceDetail(ex, p);
                return;
            }
            JsonObject r;
            synchronized (this) {
                r = call(ex, act, p);
            }
            ex.send(200, "text/html; charset=utf-8", Data.GSON.toJson(r));
            return;
        }
        if ("GET".equals(ex.method) || "HEAD".equals(ex.method)) {
            byte[] stored;
            synchronized (this) {
                stored = files.get(path);
            }
            if (stored != null) {
                ex.sendMedia(Media.isImage(path) ? "image/jpeg" : "application/octet-stream", stored);
                return;
            }
            if ((Media.isImage(path) || Media.isMedia(path)) && Media.serve(ex, path)) return;
        }
        ex.notFound();
    }

    private JsonObject call(Exchange ex, String act, Map<String, String> p) {
        switch (act.toLowerCase(Locale.ROOT)) {
            case "logo": return login(ex, p);
            case "index": return index();
            case "getstudentstatus": return studentStatus(p);
            case "control": return cameraList(p);
            case "control_detail": return cameraComments(p);
            case "comment": return comment(p);
            case "liuyan": return chat(p);
            case "liuyaninfo": return chatSend(p);
            case "resource": return resourceList(p);
            case "hg": return reviewList(p);
            case "wonderful_moment": return momentList(p);
            case "zan": return zan(p);
            case "collect": return collect(p, true);
            case "del_collect": return collect(p, false);
            case "user_collect": return userCollect(p);
            case "comment_list": return commentList(p);
            case "family": return family(p);
            case "add_family": return addFamily(p);
            case "del_family": return delFamily(p);
            case "student": return studentList(p);
            case "user_info": return userInfo(p);
            case "edit_user": return editUser(p);
            case "activity": return dynamicList(p);
            case "activity_detail": return dynamicDetail(p);
            case "food": return food(p);
            case "teacher": return teacherList(p);
            case "teacher_info": return teacherInfo(p);
            default: return fail("不支持的接口: " + act);
        }
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject fail(String msg) {
        return obj("status", 0, "msg", msg);
    }

    static JsonObject done(Object... kv) {
        JsonObject o = obj("status", 1, "msg", "");
        for (int n = 0; n + 1 < kv.length; n += 2) Data.put(o, (String) kv[n], kv[n + 1]);
        return o;
    }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private long now() {
        return Data.now();
    }

    static String fmt(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    private int newId() {
        return ++nextId;
    }

    private static int pageOf(Map<String, String> p) {
        int n = toInt(p.containsKey("p") ? p.get("p") : p.get("page"));
        return n < 1 ? 1 : n;
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static int pages(int total) {
        return (total + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private JsonObject userById(String uid) {
        for (JsonObject u : users) if (s(u, "uid").equals(uid)) return u;
        return null;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if (s(u, "phone").equals(phone)) return u;
        return null;
    }

    private JsonObject student(String sid) {
        for (JsonObject st : students) if (s(st, "sid").equals(sid)) return st;
        return null;
    }

    private JsonObject teacher(String id) {
        for (JsonObject t : teachers) if (s(t, "tid").equals(id)) return t;
        return null;
    }

    /** The children of a user: its own, or those of the main account that added it. */
    private List<JsonObject> childrenOf(JsonObject u) {
        JsonObject owner = u;
        if (!s(u, "main_uid").isEmpty() && userById(s(u, "main_uid")) != null) owner = userById(s(u, "main_uid"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonElement ids = owner.get("student_ids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                JsonObject st = student(e.getAsString());
                if (st != null) out.add(st);
            }
        }
        return out;
    }

    private Set<String> classesOf(JsonObject u) {
        Set<String> out = new HashSet<String>();
        for (JsonObject st : childrenOf(u)) out.add(s(st, "classes_id"));
        return out;
    }

    /** Whether a time of day "HH:mm" window holds now on a school day. */
    private boolean openNow(String from, String to) {
        JsonObject school = data.getAsJsonObject("school");
        return openNow(from, to, school == null ? null : school.get("days"));
    }

    /** Whether a time of day "HH:mm" window holds now on one of the given weekdays (1 = Monday). */
    private boolean openNow(String from, String to, JsonElement days) {
        Calendar cal = Calendar.getInstance();
        int weekday = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
        boolean schoolDay = false;
        if (days == null || !days.isJsonArray()) schoolDay = weekday <= 5;
        else for (JsonElement d : days.getAsJsonArray()) if (d.getAsInt() == weekday) schoolDay = true;
        if (!schoolDay) return false;
        int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return minute >= minutes(from) && minute < minutes(to);
    }

    private static int minutes(String hm) {
        String[] x = hm.split(":");
        return x.length < 2 ? 0 : toInt(x[0]) * 60 + toInt(x[1]);
    }

    // ------------------------------------------------------------------ login, home

    /** Action/logo: mobile and the device's IMEI; the first device that logs in keeps the number. */
    private JsonObject login(Exchange ex, Map<String, String> p) {
        String mobile = str(p, "mobile");
        String code = str(p, "code");
        JsonObject u = userByPhone(mobile);
        if (mobile.isEmpty() || u == null) return obj("list", -1, "msg", "没有这个手机号的相关信息");
        if (code.isEmpty()) return obj("list", -1, "msg", "缺少设备识别码");
        if (!s(u, "imei").isEmpty() && !s(u, "imei").equals(code)) return obj("list", 0, "msg", "该手机号已在其他手机使用");
        u.addProperty("imei", code);
        u.addProperty("login_time", now());
        ex.setCookie("baby_uid", s(u, "uid"));
        List<JsonObject> kids = childrenOf(u);
        JsonObject user = obj("uid", s(u, "uid"), "phone", s(u, "phone"), "student_id", kids.isEmpty() ? "" : s(kids.get(0), "sid"),
                "relation", s(u, "relation"), "name", s(u, "name"), "user_img", s(u, "user_img"), "status", s(u, "status"),
                "user_code", s(u, "user_code"));
        if (!s(u, "main_uid").isEmpty()) user.addProperty("as_id", s(u, "as_id"));
        JsonArray student = new JsonArray();
        for (JsonObject st : kids) student.add(outStudent(st));
        return obj("list", 1, "user", user, "student", student);
    }

    private JsonObject outStudent(JsonObject st) {
        JsonObject x = st.deepCopy();
        x.remove("present");
        JsonObject school = data.getAsJsonObject("school");
        if (!x.has("school_name") && school != null) x.addProperty("school_name", s(school, "name"));
        return x;
    }

    private JsonObject index() {
        JsonArray logo = new JsonArray();
        for (JsonObject panel : Data.list(data, "panels")) logo.add(panel);
        return obj("banner", Data.array(Data.list(data, "banner")), "logo", logo);
    }

    /** 1 while the child is at the kindergarten (school hours and not absent), else 0. */
    private JsonObject studentStatus(Map<String, String> p) {
        JsonObject st = student(str(p, "student_id").isEmpty() ? str(p, "sid") : str(p, "student_id"));
        if (st == null) return obj("status", -1, "msg", "没有这个学生");
        JsonObject school = data.getAsJsonObject("school");
        boolean in = i(st, "present") != 0 && openNow(s(school, "open"), s(school, "close"));
        return obj("status", in ? 1 : 0, "sid", s(st, "sid"), "name", s(st, "name"));
    }

    // ------------------------------------------------------------------ cameras and comments

    /** Action/control: the cameras of the child's class (user_id carries the student id). */
    private JsonObject cameraList(Map<String, String> p) {
        JsonObject st = student(str(p, "user_id"));
        if (st == null) return obj("list", new JsonArray(), "msg", "没有这个学生");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : cameras) {
            if (!s(c, "classes_id").isEmpty() && !s(c, "classes_id").equals(s(st, "classes_id"))) continue;
            JsonObject x = c.deepCopy();
            JsonObject school = data.getAsJsonObject("school");
            JsonElement days = c.has("days") ? c.get("days") : school == null ? null : school.get("days");
            x.addProperty("status", openNow(s(c, "con_time"), s(c, "end_time"), days) ? 1 : 0);
            Calendar from = nextWindow(s(c, "con_time"), s(c, "end_time"), days);
            if (from != null) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                x.addProperty("con_time", f.format(from.getTime()));
                from.add(Calendar.MINUTE, minutes(s(c, "end_time")) - minutes(s(c, "con_time")));
                x.addProperty("end_time", f.format(from.getTime()));
            }
            out.add(x);
        }
        return obj("list", Data.array(out));
    }

    /** The start of the current or next "HH:mm" window on the given weekdays, within a week. */
    private Calendar nextWindow(String from, String to, JsonElement days) {
        Calendar day = Calendar.getInstance();
        int now = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE);
        for (int n = 0; n <= 7; n++, now = -1) {
            if (n > 0) day.add(Calendar.DAY_OF_MONTH, 1);
            int weekday = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : day.get(Calendar.DAY_OF_WEEK) - 1;
            boolean open = false;
            if (days == null || !days.isJsonArray()) open = weekday <= 5;
            else for (JsonElement d : days.getAsJsonArray()) if (d.getAsInt() == weekday) open = true;
            if (!open || now >= minutes(to)) continue;
            Calendar start = (Calendar) day.clone();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, minutes(from));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            return start;
        }
        return null;
    }

    private JsonObject outComment(JsonObject c) {
        JsonObject u = userById(s(c, "user_id"));
        JsonObject t = "2".equals(s(c, "user_type")) ? teacher(s(c, "user_id")) : null;
        String name = u != null ? s(u, "name") : t != null ? s(t, "te_name") : s(c, "user_name");
        String header = u != null ? s(u, "user_img") : t != null ? s(t, "te_img") : s(c, "user_header");
        return obj("cm_id", s(c, "cm_id"), "rid", s(c, "rid"), "comment_type", s(c, "comment_type"), "user_type", s(c, "user_type"),
                "user_id", s(c, "user_id"), "user_name", name, "user_header", header, "user_img", header,
                "content", s(c, "content"), "comment_time", fmt(l(c, "comment_time"), "yyyy-MM-dd HH:mm"));
    }

    private List<JsonObject> commentsOf(String type, String rid) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if (s(c, "comment_type").equals(type) && s(c, "rid").equals(rid)) hits.add(c);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "comment_time"), l(a, "comment_time"));
            }
        });
        return hits;
    }

    private JsonObject cameraComments(Map<String, String> p) {
        String co = str(p, "co_id");
        boolean known = false;
        for (JsonObject c : cameras) if (s(c, "co_id").equals(co)) known = true;
        if (!known) return obj("comment", new JsonArray(), "page", 0, "msg", "没有这个摄像头");
        List<JsonObject> hits = commentsOf("2", co);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : slice(hits, pageOf(p))) out.add(outComment(c));
        return obj("comment", Data.array(out), "page", pages(hits.size()), "count", hits.size());
    }

    /** Action/comment: type 1 moment or activity review, 2 camera, 3 resource. */
    private JsonObject comment(Map<String, String> p) {
        if (userById(str(p, "user_id")) == null) return fail("请先登录");
        String content = str(p, "content");
        if (content.isEmpty()) return fail("评论内容不能为空");
        if (str(p, "rid").isEmpty()) return fail("缺少参数 rid");
        String type = str(p, "type").isEmpty() ? "1" : str(p, "type");
        JsonObject c = obj("cm_id", String.valueOf(newId()), "rid", str(p, "rid"), "comment_type", type,
                "user_type", str(p, "user_type").isEmpty() ? "1" : str(p, "user_type"), "user_id", str(p, "user_id"),
                "content", content, "comment_time", now());
        comments.add(c);
        return done("cm_id", s(c, "cm_id"), "comment", outComment(c), "count", commentsOf(type, str(p, "rid")).size());
    }

    private JsonObject commentList(Map<String, String> p) {
        String type = str(p, "type").isEmpty() ? "1" : str(p, "type");
        List<JsonObject> hits = commentsOf(type, str(p, "rid"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : slice(hits, pageOf(p))) out.add(outComment(c));
        return obj("comment", Data.array(out), "page", pages(hits.size()), "count", hits.size());
    }

    // ------------------------------------------------------------------ messages to teachers

    private JsonObject chat(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        JsonObject t = teacher(str(p, "te_id"));
        if (u == null || t == null) return obj("list", new JsonArray(), "msg", u == null ? "请先登录" : "没有这个老师");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            if (s(m, "user_id").equals(s(u, "uid")) && s(m, "te_id").equals(s(t, "tid"))) hits.add(m);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(a, "time"), l(b, "time"));
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : hits) {
            if (i(m, "type") == 2) m.addProperty("read", 1);
            out.add(obj("id", s(m, "id"), "type", i(m, "type"), "content", s(m, "content"), "te_header", s(t, "te_img"),
                    "user_header", s(u, "user_img"), "time", fmt(l(m, "time"), "yyyy-MM-dd HH:mm")));
        }
        return obj("list", Data.array(out), "te_name", s(t, "te_name"), "te_phone", s(t, "te_phone"));
    }

    private JsonObject chatSend(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        String te = str(p, "te_id").isEmpty() ? str(p, "js_userid") : str(p, "te_id");
        if (teacher(te) == null) return fail("没有这个老师");
        String content = str(p, "content");
        if (content.isEmpty()) return fail("留言内容不能为空");
        JsonObject m = obj("id", String.valueOf(newId()), "user_id", s(u, "uid"), "te_id", te, "type", toInt(str(p, "type").isEmpty() ? "1" : p.get("type")),
                "content", content, "time", now());
        messages.add(m);
        return done("id", s(m, "id"));
    }

    // ------------------------------------------------------------------ education resources

    private JsonObject outResource(JsonObject r, String uid) {
        JsonObject x = r.deepCopy();
        x.remove("content");
        x.addProperty("time", fmt(Data.time(s(r, "time"), loadedAt), "yyyy-MM-dd"));
        x.addProperty("re_title", s(r, "title"));
        x.addProperty("re_img", s(r, "img"));
        x.addProperty("re_content", s(r, "summary"));
        x.addProperty("re_time", s(x, "time"));
        x.addProperty("pl_num", commentsOf("3", s(r, "rid")).size());
        x.addProperty("url", "http://server.example/baby/index.php/Index/Action/resource_detail?rid=" + s(r, "rid") + "&user_id=" + uid + "&user_type=1");
        return x;
    }

    private JsonObject resourceList(Map<String, String> p) {
        String tid = str(p, "tid");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject r : resources) {
            if (tid.isEmpty() || tid.equals(s(r, "tid"))) hits.add(r);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : slice(hits, pageOf(p))) out.add(outResource(r, str(p, "user_id")));
        return obj("banner", Data.array(Data.list(data, "resource_banner")), "resource_type", Data.array(Data.list(data, "resource_types")),
                "resource", Data.array(out), "page", pages(hits.size()));
    }

    private synchronized void resourceDetail(Exchange ex, Map<String, String> p) throws Exception {
        JsonObject res = null;
        for (JsonObject r : resources) if (s(r, "rid").equals(str(p, "rid"))) res = r;
        if (res == null) {
            ex.send(404, "text/html; charset=utf-8", "<html><body>没有这个资源</body></html>");
            return;
        }
        if ("POST".equals(ex.method) && !str(p, "content").isEmpty()) {
            Map<String, String> c = new HashMap<String, String>(p);
            c.put("type", "3");
            comment(c);
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(xa(s(res, "title"))).append("</title></head><body><h1>").append(xa(s(res, "title"))).append("</h1>");
        if (!s(res, "img").isEmpty()) h.append("<img src=\"http://server.example/baby/").append(xa(s(res, "img"))).append("\">");
        if (!s(res, "file").isEmpty()) h.append("<video controls src=\"http://media.example/baby/").append(xa(s(res, "file"))).append("\"></video>");
        h.append("<div>").append(s(res, "content")).append("</div><h2>评论</h2><ul>");
        for (JsonObject c : commentsOf("3", s(res, "rid"))) {
            JsonObject o = outComment(c);
            h.append("<li>").append(xa(s(o, "user_name"))).append(": ").append(xa(s(o, "content"))).append("</li>");
        }
        h.append("</ul><form method=\"post\"><input type=\"hidden\" name=\"user_id\" value=\"").append(xa(str(p, "user_id")))
                .append("\"><input name=\"content\"><button>发表</button></form></body></html>");
        ex.html(h.toString());
    }

    // ------------------------------------------------------------------ moments, reviews, likes, collections

    private boolean typeMatches(JsonObject m, int type) {
        boolean video = "mp4".equalsIgnoreCase(s(m, "file_type"));
        return type == 0 || (type == 2) == video;
    }

    private JsonObject outMoment(JsonObject m, String kind, String uid) {
        JsonObject x = m.deepCopy();
        String key = kind + ":" + s(m, "wm_id");
        Set<String> who = zans.get(key);
        x.addProperty("zan", String.valueOf(i(m, "zan") + (who == null ? 0 : who.size())));
        x.addProperty("is_zan", who != null && who.contains(uid) ? 1 : 0);
        Map<String, Long> mine = collects.get(uid);
        x.addProperty("is_collect", mine != null && mine.containsKey(key) ? 1 : 0);
        x.addProperty("pl_num", String.valueOf(commentsOf("1", s(m, "wm_id")).size()));
        x.addProperty("wm_time", fmt(l(m, "wm_time"), "yyyy-MM-dd HH:mm"));
        if (!x.has("wm_img")) x.add("wm_img", new JsonArray());
        return x;
    }

    private JsonObject pageOfMoments(List<JsonObject> source, String kind, Map<String, String> p, String actId) {
        JsonObject u = userById(str(p, "user_id"));
        int type = toInt(p.get("type"));
        Set<String> classes = u == null ? new HashSet<String>() : classesOf(u);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject m : source) {
            if (!typeMatches(m, type)) continue;
            if (!s(m, "classes_id").isEmpty() && !classes.contains(s(m, "classes_id"))) continue;
            if (actId != null && !actId.isEmpty() && !"null".equals(actId) && !actId.equals(s(m, "act_id"))) continue;
            hits.add(m);
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "wm_time"), l(a, "wm_time"));
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : slice(hits, pageOf(p))) out.add(outMoment(m, kind, str(p, "user_id")));
        JsonObject r = obj("list", Data.array(out), "page", pages(hits.size()), "count", hits.size());
        if (u == null) r.addProperty("msg", "请先登录");
        return r;
    }

    private JsonObject momentList(Map<String, String> p) {
        return pageOfMoments(moments, "1", p, null);
    }

    private JsonObject reviewList(Map<String, String> p) {
        return pageOfMoments(reviews, "2", p, str(p, "act_id"));
    }

    private JsonObject findMoment(String kind, String id) {
        for (JsonObject m : "2".equals(kind) ? reviews : moments) if (s(m, "wm_id").equals(id)) return m;
        return null;
    }

    /** Action/zan: id, user_id, type (1 moment, 2 activity review); a second call takes the like back. */
    private JsonObject zan(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        String kind = "2".equals(str(p, "type")) ? "2" : "1";
        JsonObject m = findMoment(kind, str(p, "id"));
        if (m == null) return fail("内容不存在");
        String key = kind + ":" + s(m, "wm_id");
        Set<String> who = zans.get(key);
        if (who == null) zans.put(key, who = new HashSet<String>());
        if (!who.remove(s(u, "uid"))) who.add(s(u, "uid"));
        return done("zan", i(m, "zan") + who.size(), "is_zan", who.contains(s(u, "uid")) ? 1 : 0);
    }

    private JsonObject collect(Map<String, String> p, boolean add) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        String kind = "2".equals(str(p, "rc_type")) ? "2" : "1";
        JsonObject m = findMoment(kind, str(p, "rid"));
        if (m == null) return fail("内容不存在");
        Map<String, Long> mine = collects.get(s(u, "uid"));
        if (mine == null) collects.put(s(u, "uid"), mine = new LinkedHashMap<String, Long>());
        String key = kind + ":" + s(m, "wm_id");
        if (add) {
            if (mine.containsKey(key)) return fail("已收藏");
            mine.put(key, now());
        } else {
            if (mine.remove(key) == null) return fail("没有收藏");
        }
        return done("is_collect", add ? 1 : 0);
    }

    /** Action/user_collect: user_id, type (1 pictures, 2 videos), p. */
    private JsonObject userCollect(Map<String, String> p) {
        String uid = str(p, "user_id");
        if (userById(uid) == null) return obj("list", new JsonArray(), "page", 0, "msg", "请先登录");
        int type = toInt(p.get("type"));
        List<JsonObject> hits = new ArrayList<JsonObject>();
        Map<String, Long> mine = collects.get(uid);
        if (mine != null) {
            for (Map.Entry<String, Long> e : mine.entrySet()) {
                String[] k = e.getKey().split(":", 2);
                JsonObject m = findMoment(k[0], k[1]);
                if (m == null || !typeMatches(m, type)) continue;
                JsonObject x = outMoment(m, k[0], uid);
                x.addProperty("rc_type", k[0]);
                x.addProperty("collect_time", fmt(e.getValue(), "yyyy-MM-dd HH:mm"));
                hits.add(0, x);
            }
        }
        return obj("list", Data.array(slice(hits, pageOf(p))), "page", pages(hits.size()), "count", hits.size());
    }

    // ------------------------------------------------------------------ family, children, profile

    private JsonObject family(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return obj("list", new JsonArray(), "msg", "请先登录");
        String main = s(u, "main_uid").isEmpty() ? s(u, "uid") : s(u, "main_uid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject x : users) {
            if (!s(x, "main_uid").equals(main) || (!str(p, "student_id").isEmpty() && !s(x, "student_id").isEmpty() && !s(x, "student_id").equals(str(p, "student_id")))) continue;
            out.add(obj("as_id", i(x, "as_id"), "user_id", toInt(s(x, "uid")), "ass_relation", s(x, "relation"), "ass_name", s(x, "name"),
                    "as_user_code", s(x, "user_code"), "as_phone", s(x, "phone")));
        }
        return obj("list", Data.array(out));
    }

    private JsonObject addFamily(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        if (!s(u, "main_uid").isEmpty()) return fail("只有主账号可以添加家庭成员");
        String phone = str(p, "as_phone");
        String relation = str(p, "ass_relation");
        String name = str(p, "ass_name");
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        if (userByPhone(phone) != null) return fail("该手机号已被使用");
        if (relation.isEmpty()) return fail("请填写关系");
        if (!str(p, "student_id").isEmpty() && student(str(p, "student_id")) == null) return fail("没有这个学生");
        int id = newId();
        JsonObject x = obj("uid", String.valueOf(id), "phone", phone, "name", name.isEmpty() ? relation : name,
                "relation", relation, "user_img", "", "status", "1", "user_code", "U" + id, "main_uid", s(u, "uid"), "as_id", newId(),
                "student_id", str(p, "student_id"));
        users.add(x);
        return done("as_id", i(x, "as_id"), "user_id", id);
    }

    private JsonObject delFamily(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        for (JsonObject x : users) {
            if (s(x, "as_id").equals(str(p, "as_id")) && s(x, "main_uid").equals(s(u, "uid"))) {
                users.remove(x);
                return done();
            }
        }
        return fail("没有这个家庭成员");
    }

    private JsonObject studentList(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return obj("list", new JsonArray(), "msg", "请先登录");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject st : childrenOf(u)) out.add(outStudent(st));
        return obj("list", Data.array(out));
    }

    private JsonObject outUser(JsonObject u) {
        return obj("uid", s(u, "uid"), "phone", s(u, "phone"), "name", s(u, "name"), "relation", s(u, "relation"),
                "user_img", s(u, "user_img"), "status", s(u, "status"), "user_code", s(u, "user_code"));
    }

    private JsonObject userInfo(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        return done("user", outUser(u));
    }

    private JsonObject editUser(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return fail("请先登录");
        if (p.containsKey("name")) {
            if (str(p, "name").isEmpty()) return fail("姓名不能为空");
            u.addProperty("name", str(p, "name"));
        }
        if (p.containsKey("relation")) u.addProperty("relation", str(p, "relation"));
        return done("user", outUser(u));
    }

    // ------------------------------------------------------------------ dynamics, food, teachers

    private JsonObject dynamicList(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        Set<String> classes = u == null ? new HashSet<String>() : classesOf(u);
        if (student(str(p, "student_id")) != null) {
            classes.clear();
            classes.add(s(student(str(p, "student_id")), "classes_id"));
        }
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject a : activities) {
            if (!s(a, "classes_id").isEmpty() && !classes.contains(s(a, "classes_id"))) continue;
            hits.add(outActivity(a));
        }
        return obj("list", Data.array(slice(hits, pageOf(p))), "page", pages(hits.size()));
    }

    private JsonObject outActivity(JsonObject a) {
        JsonObject x = a.deepCopy();
        x.addProperty("act_time", fmt(Data.time(s(a, "time"), loadedAt), "yyyy-MM-dd"));
        x.addProperty("act_img", s(a, "img"));
        x.addProperty("act_content", s(a, "content"));
        x.addProperty("review_count", countReviews(s(a, "act_id")));
        x.remove("time");
        return x;
    }

    private int countReviews(String actId) {
        int n = 0;
        for (JsonObject r : reviews) if (s(r, "act_id").equals(actId)) n++;
        return n;
    }

    private JsonObject dynamicDetail(Map<String, String> p) {
        for (JsonObject a : activities) {
            if (s(a, "act_id").equals(str(p, "act_id"))) {
                return done("info", outActivity(a));
            }
        }
        return fail("没有这个活动");
    }

    /** The menu of the child's class for each day of the current week. */
    private JsonObject food(Map<String, String> p) {
        JsonObject st = student(str(p, "student_id").isEmpty() ? str(p, "sid") : str(p, "student_id"));
        if (st == null) {
            JsonObject u = userById(str(p, "user_id"));
            List<JsonObject> kids = u == null ? new ArrayList<JsonObject>() : childrenOf(u);
            st = kids.isEmpty() ? null : kids.get(0);
        }
        String classes = st != null ? s(st, "classes_id") : str(p, "classes_id");
        if (st == null && classes.isEmpty()) return obj("list", new JsonArray(), "msg", "没有这个学生");
        Calendar monday = Calendar.getInstance();
        int dow = monday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : monday.get(Calendar.DAY_OF_WEEK) - 1;
        monday.add(Calendar.DAY_OF_MONTH, 1 - dow);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : Data.list(data, "food")) {
            if (!s(f, "classes_id").isEmpty() && !s(f, "classes_id").equals(classes)) continue;
            JsonObject x = f.deepCopy();
            Calendar day = (Calendar) monday.clone();
            day.add(Calendar.DAY_OF_MONTH, toInt(s(f, "week")) - 1);
            x.addProperty("time", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()));
            out.add(x);
        }
        return obj("list", Data.array(out));
    }

    private JsonObject teacherList(Map<String, String> p) {
        JsonObject u = userById(str(p, "user_id"));
        if (u == null) return obj("list", new JsonArray(), "msg", "请先登录");
        Set<String> classes = classesOf(u);
        if (student(str(p, "student_id")) != null) {
            classes.clear();
            classes.add(s(student(str(p, "student_id")), "classes_id"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : teachers) {
            if (!classes.contains(s(t, "classes_id"))) continue;
            int unread = 0;
            for (JsonObject m : messages) {
                if (s(m, "te_id").equals(s(t, "tid")) && s(m, "user_id").equals(s(u, "uid")) && i(m, "type") == 2 && i(m, "read") == 0) unread++;
            }
            out.add(obj("tid", s(t, "tid"), "te_name", s(t, "te_name"), "te_phone", s(t, "te_phone"), "te_img", s(t, "te_img"), "count", String.valueOf(unread)));
        }
        return obj("list", Data.array(out));
    }

    private JsonObject teacherInfo(Map<String, String> p) {
        JsonObject t = teacher(str(p, "te_id"));
        if (t == null) return fail("没有这个老师");
        return done("info", obj("tid", s(t, "tid"), "te_name", s(t, "te_name"), "te_phone", s(t, "te_phone"), "te_img", s(t, "te_img"),
                "classes_id", s(t, "classes_id"), "intro", s(t, "intro")));
    }

    // ------------------------------------------------------------------ for tests

    public synchronized List<JsonObject> getMessages() {
        return new ArrayList<JsonObject>(messages);
    }

    public synchronized List<JsonObject> getComments() {
        return new ArrayList<JsonObject>(comments);
    }
}
