// Stands in for the app's API servers: the catalogue loaded from the data file, the users' state and
// the rules (prices, orders, progress, certificates, red packets, messages). ApiServer serves it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /** The data file, read by Gson (format: see ApiServer's header comment). */
    public static class Data {
        public String mediaDir;
        public Version version = new Version();
        public JsonObject homeRedPacket, homeAd, startupAd;
        public List<JsonObject> banners = new ArrayList<>();
        public List<Topic> topics = new ArrayList<>();
        public List<Msg> messages = new ArrayList<>();
        public List<String> internalTesters = new ArrayList<>();
        public int recommendPacketPrice;
    }

    public static class Version {
        public String version = "1.0.0", minVersion = "0", downloadUrl = "";
    }

    public static class Topic {
        public String topicId, name, skuId, coverImgUrl, headImgUrl, posterUrl, outlineUrl, lecturerName,
                lecturerTitle, lecturerAvatar, description = "", fitPeople = "", notices = "", examPaperId,
                coursesUpdateTime;
        public int type = 1, price, planCourseNum, buyTimes, status = 1, sharePackets, packetPrice;
        public boolean recommended, internalTest, certificate;
        public Sale sale;
        public List<JsonObject> briefs = new ArrayList<>(), lecturers = new ArrayList<>();
        public List<Course> courses = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
    }

    public static class Sale {
        public String limitPurchaseId, endTime;
        public Long endsIn;
        public int price;
        long endMs;
    }

    public static class Course {
        public String courseId, courseName, headImgUrl;
        public int isAudition, views;
        public List<Content> contents = new ArrayList<>();
    }

    public static class Content {
        public String contentId, content;
        public int contentType, duration, width, height;
    }

    public static class Msg {
        public long id;
        public String openId, ticker, title, text;
        public Long pushTime;
        public JsonObject content;
    }

    public static class User {
        public String userId, openId, unionId, nickName, avatarUrl, country = "", province = "", city = "",
                language, birthday = "", mobile = "", shareId;
        public int gender, appVersion;
    }

    public static class Comment {
        public String topicId, userId, nickName, avatarUrl, createdTime, content, reply = "";
        public int usefulStars;
    }

    public static class Order {
        public long orderId;
        public String userId, topicId, skuId, createdTime;
        public int price, total, status; // status 1 unpaid, 3 paid
        public Long packetId;
        public long paidAt;
    }

    public static class RedPacket {
        public long redPacketId, fromOrderId;
        public String userId, topicId;
        public int price;
        public boolean used, shared;
    }

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Data data;
    final long startMs = System.currentTimeMillis();
    private long nextId = 1012952068324900000L;

    final Map<String, String> sessions = new HashMap<>(); // token -> userId, "" for a guest
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<RedPacket> packets = new ArrayList<>();
    final Map<String, Integer> positions = new HashMap<>(); // userId/contentId -> ms
    final Set<String> finishedContents = new HashSet<>(); // userId/contentId
    final Set<String> visitedCourses = new HashSet<>(); // userId/courseId
    final Map<String, String> lastCourse = new HashMap<>(); // userId/topicId -> courseId
    final Set<String> issued = new HashSet<>(); // userId/topicId: certificate issued
    final Set<String> read = new HashSet<>(); // principal/messageId
    final Map<String, String> verifyCodes = new HashMap<>(); // mobile -> code
    final Set<String> upTokens = new HashSet<>();
    final Map<String, List<JsonObject>> records = new LinkedHashMap<>();

    Store(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
        for (Topic t : data.topics) {
            if (t.planCourseNum == 0) t.planCourseNum = t.courses.size();
            for (Comment c : t.comments) c.topicId = t.topicId;
            comments.addAll(t.comments);
            if (t.sale != null) {
                t.sale.endMs = t.sale.endsIn != null ? startMs + t.sale.endsIn * 1000 : parseTime(t.sale.endTime);
            }
        }
    }

    // ---- public accessors for tests ----

    public synchronized User user(String userId) { return users.get(userId); }

    public synchronized User userByOpenId(String openId) {
        for (User u : users.values()) if (openId.equals(u.openId) || openId.equals(u.unionId)) return u;
        return null;
    }

    public synchronized List<Order> orders() { return new ArrayList<>(orders); }

    public synchronized List<Comment> comments(String topicId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.topicId.equals(topicId)) list.add(c);
        return list;
    }

    public synchronized List<RedPacket> redPackets() { return new ArrayList<>(packets); }

    /** Listened position (ms) of a content for a user, or -1. */
    public synchronized int listened(String userId, String contentId) {
        Integer p = positions.get(userId + "/" + contentId);
        return p == null ? -1 : p;
    }

    /** Bodies (sign fields dropped, plus "userId") recorded for /user/feedback, /share/web, /log/share,
     *  /statistics/ad, /purchase/count/userBehaviorLog and /user/login/log. */
    public synchronized List<JsonObject> records(String path) {
        List<JsonObject> l = records.get(path);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    public synchronized String lastVerifyCode(String mobile) { return verifyCodes.get(mobile); }

    /** What WeChat Pay's notification does: marks an unpaid order paid and its topic bought. */
    public synchronized boolean markPaid(long orderId) {
        Order o = order(orderId);
        if (o == null || o.status == 3) return false;
        pay(o);
        return true;
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) { return map("code", 200, "msg", "success", "data", data == null ? map() : data); }

    static Map<String, Object> err(int code, String msg) { return map("code", code, "msg", msg); }

    static final Map<String, Object> NEED_LOGIN = err(401, "请先登录");
    static final Map<String, Object> NO_TOPIC = err(250001202, "专题不存在");

    static String now() { return new SimpleDateFormat(TIME).format(new Date()); }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat(TIME).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject b, String k, int def) {
        String s = str(b, k);
        try {
            return s == null ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Ids never contain the token-expiry code, which the app looks for anywhere in a GET body. */
    synchronized long newId() {
        do nextId += 1 + random.nextInt(97); while (String.valueOf(nextId).contains("230001000"));
        return nextId;
    }

    String randomHex(int n) {
        String s;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < n; i++) b.append(Integer.toHexString(random.nextInt(16)));
            s = b.toString();
        } while (s.contains("230001000"));
        return s;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02X", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> page(List<?> all, Map<String, String> q) {
        int no = Math.max(1, intOf(q.get("pageNo"), 1)), size = Math.max(1, intOf(q.get("pageSize"), 10));
        int from = Math.min(all.size(), (no - 1) * size), to = Math.min(all.size(), from + size);
        return map("totalNum", all.size(), "totalPage", (all.size() + size - 1) / size, "currentPage", no,
                "dataResult", new ArrayList<>(all.subList(from, to)));
    }

    static long longOf(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int intOf(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    synchronized void record(String path, JsonObject body, String uid) {
        JsonObject c = body.deepCopy();
        c.remove("random");
        c.remove("timestamp");
        c.remove("sign");
        c.addProperty("userId", uid);
        records.computeIfAbsent(path, k -> new ArrayList<>()).add(c);
    }

    Topic topic(String id) {
        for (Topic t : data.topics) if (t.topicId.equals(id)) return t;
        return null;
    }

    Course course(String id) {
        for (Topic t : data.topics) for (Course c : t.courses) if (c.courseId.equals(id)) return c;
        return null;
    }

    Topic topicOf(Course c) {
        for (Topic t : data.topics) if (t.courses.contains(c)) return t;
        return null;
    }

    Order order(long id) {
        for (Order o : orders) if (o.orderId == id) return o;
        return null;
    }

    boolean saleRunning(Topic t) { return t.sale != null && t.sale.endMs > System.currentTimeMillis(); }

    int secondsLeft(Topic t) {
        return saleRunning(t) ? (int) ((t.sale.endMs - System.currentTimeMillis()) / 1000) : 0;
    }

    Order paidOrder(String uid, String topicId) {
        for (Order o : orders) if (o.status == 3 && o.userId.equals(uid) && o.topicId.equals(topicId)) return o;
        return null;
    }

    boolean bought(String uid, String topicId) { return uid != null && paidOrder(uid, topicId) != null; }

    Comment myComment(String uid, String topicId) {
        Comment mine = null;
        for (Comment c : comments) if (uid != null && uid.equals(c.userId) && c.topicId.equals(topicId)) mine = c;
        return mine;
    }

    // ---- progress rules ----
    // A timed content (duration > 0) is finished once a stop point equal to its duration was sent. A course's
    // listenedRate is the listened share of its timed contents; a course without timed contents counts as
    // finished once opened. A topic is finished when all its courses are; finishPercent = finished courses.

    int totalDuration(Course c) {
        int d = 0;
        for (Content x : c.contents) d += x.duration;
        return d;
    }

    int listenedRate(String uid, Course c) {
        int total = totalDuration(c);
        if (uid == null) return 0;
        if (total == 0) return visitedCourses.contains(uid + "/" + c.courseId) ? 100 : 0;
        long heard = 0;
        for (Content x : c.contents) {
            if (x.duration == 0) continue;
            Integer p = positions.get(uid + "/" + x.contentId);
            heard += finishedContents.contains(uid + "/" + x.contentId) ? x.duration : p == null ? 0 : Math.min(p, x.duration);
        }
        return (int) (heard * 100 / total);
    }

    boolean courseFinished(String uid, Course c) { return listenedRate(uid, c) == 100; }

    int finishPercent(String uid, Topic t) {
        if (t.courses.isEmpty()) return 0;
        int n = 0;
        for (Course c : t.courses) if (courseFinished(uid, c)) n++;
        return n * 100 / t.courses.size();
    }

    boolean topicFinished(String uid, Topic t) { return !t.courses.isEmpty() && finishPercent(uid, t) == 100; }

    /** 0 no certificate, 1 not bought, 2 in progress, 3 certificate (finished), 4 exam available (finished). */
    int certificateStatus(String uid, Topic t) {
        if (!t.certificate) return 0;
        if (topicFinished(uid, t)) return t.examPaperId != null ? 4 : 3;
        return bought(uid, t.topicId) ? 2 : 1;
    }

    /** Empty until the first /course/class/finish that saw the topic finished (the app opens the
     *  certificate page only while it is empty). */
    String certificateUrl(String uid, Topic t) {
        return certificateStatus(uid, t) == 3 && issued.contains(uid + "/" + t.topicId)
                ? "/graduate-certificate.html?topicId=" + t.topicId + "&userId=" + uid : "";
    }

    // ---- session / user ----

    /** Returns the userId ("" for a guest) of a known token, null for an unknown one. */
    synchronized String session(String token) { return sessions.get(token); }

    synchronized Object guestLogin() {
        String token = "g" + randomHex(32);
        sessions.put(token, "");
        return ok(map("token", token));
    }

    synchronized Object userLogin(JsonObject b, Path uploadDir) throws IOException {
        String openId = str(b, "openId"), unionId = str(b, "wxUnionId");
        User u = null;
        for (User x : users.values()) {
            if ((unionId != null && !unionId.isEmpty() && unionId.equals(x.unionId)) || (openId != null && openId.equals(x.openId))) u = x;
        }
        if (u == null) {
            if ((openId == null || openId.isEmpty()) && (unionId == null || unionId.isEmpty())) return err(400, "缺少openId");
            u = new User();
            u.userId = String.valueOf(newId());
            u.shareId = String.valueOf(newId());
            // Stands for the copy of the WeChat picture the real server keeps on its own static host.
            u.avatarUrl = "wk_avatar/wx_" + u.userId + ".png";
            Path f = uploadDir.resolve(u.avatarUrl);
            Files.createDirectories(f.getParent());
            Files.write(f, ApiServer.png());
            users.put(u.userId, u);
        }
        u.openId = openId;
        u.unionId = unionId;
        u.nickName = str(b, "nickName");
        u.gender = num(b, "gender", 0);
        for (String k : new String[]{"country", "province", "city"}) {
            String v = str(b, k);
            if (v == null) v = "";
            if (k.equals("country")) u.country = v; else if (k.equals("province")) u.province = v; else u.city = v;
        }
        u.language = str(b, "language");
        u.appVersion = num(b, "appVersion", 0);
        String token = "u" + randomHex(32);
        sessions.put(token, u.userId);
        return ok(map("token", token, "avatarUrl", u.avatarUrl, "nickName", u.nickName, "shareId", u.shareId, "userId", u.userId));
    }

    boolean tester(User u) {
        return u != null && (data.internalTesters.contains(u.openId) || data.internalTesters.contains(u.unionId));
    }

    synchronized Object profile(String uid) {
        User u = users.get(uid);
        if (u == null) return NEED_LOGIN;
        return ok(map("userId", u.userId, "avatarUrl", u.avatarUrl, "nickName", u.nickName, "gender", u.gender,
                "country", u.country, "province", u.province, "city", u.city, "birthday", u.birthday,
                "mobile", u.mobile, "isInternalTest", tester(u) ? 1 : 0));
    }

    synchronized Object updateProfile(String uid, JsonObject b) {
        User u = users.get(uid);
        if (u == null) return NEED_LOGIN;
        if (b.has("avatarUrl")) u.avatarUrl = str(b, "avatarUrl");
        if (b.has("nickName")) u.nickName = str(b, "nickName");
        if (b.has("gender")) u.gender = num(b, "gender", u.gender);
        if (b.has("country")) u.country = str(b, "country");
        if (b.has("province")) u.province = str(b, "province");
        if (b.has("city")) u.city = str(b, "city");
        if (b.has("birthday")) u.birthday = str(b, "birthday");
        return profile(uid);
    }

    synchronized Object sendVerifyCode(JsonObject b) {
        String mobile = str(b, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return err(250001203, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(mobile, code);
        System.out.println("[stub server] SMS verify code for " + mobile + ": " + code);
        return ok(null);
    }

    synchronized Object bindMobile(String uid, JsonObject b) {
        User u = users.get(uid);
        if (u == null) return NEED_LOGIN;
        String mobile = str(b, "mobile"), code = str(b, "verifyCode");
        if (mobile == null || code == null || !code.equals(verifyCodes.get(mobile))) return err(250001203, "验证码错误");
        verifyCodes.remove(mobile);
        u.mobile = mobile;
        return ok(null);
    }

    synchronized Object uploadToken() {
        String t = "up" + randomHex(24);
        upTokens.add(t);
        return ok(map("upToken", t));
    }

    // ---- catalogue ----

    static int[] parts(String v) {
        String[] p = v == null ? new String[0] : v.split("\\.");
        int[] r = new int[3];
        for (int i = 0; i < 3 && i < p.length; i++) r[i] = intOf(p[i].replaceAll("\\D", ""), 0);
        return r;
    }

    static boolean older(String a, String b) {
        int[] x = parts(a), y = parts(b);
        for (int i = 0; i < 3; i++) if (x[i] != y[i]) return x[i] < y[i];
        return false;
    }

    synchronized Object versionCheck(Map<String, String> q) {
        String v = q.get("version");
        Version d = data.version;
        return ok(map("version", d.version,
                "checkVersion", map("isForce", older(v, d.minVersion), "update", older(v, d.version), "downloadUrl", d.downloadUrl),
                "redPacket", data.homeRedPacket, "ad", data.homeAd));
    }

    synchronized Object banners() {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < data.banners.size(); i++) {
            JsonObject b = data.banners.get(i).deepCopy();
            b.addProperty("seqNo", i + 1);
            l.add(b);
        }
        return ok(l);
    }

    synchronized Object startupAd() { return data.startupAd == null ? err(404, "暂无广告") : ok(data.startupAd); }

    Map<String, Object> listItem(String uid, Topic t) {
        return map("topicId", t.topicId, "name", t.name, "coverImgUrl", t.coverImgUrl, "lecturerName", t.lecturerName,
                "lecturerTitle", t.lecturerTitle, "price", t.price, "buyed", bought(uid, t.topicId),
                "coursesUpdateTime", t.coursesUpdateTime, "isInternalTest", t.internalTest ? 1 : 0,
                "courseNum", t.courses.size(), "planCourseNum", t.planCourseNum, "finishPercent", finishPercent(uid, t));
    }

    synchronized Object topicPage(String uid, Map<String, String> q) {
        int type = intOf(q.get("type"), 0);
        boolean rec = "1".equals(q.get("isRecommended"));
        List<Object> l = new ArrayList<>();
        for (Topic t : data.topics) {
            if (!t.internalTest && (type == 0 || t.type == type) && (!rec || t.recommended)) l.add(listItem(uid, t));
        }
        return ok(page(l, q));
    }

    synchronized Object internalTopics(String uid, Map<String, String> q) {
        List<Object> l = new ArrayList<>();
        if (tester(users.get(uid))) for (Topic t : data.topics) if (t.internalTest) l.add(listItem(uid, t));
        return ok(page(l, q));
    }

    synchronized Object myTopics(String uid, Map<String, String> q) {
        int type = intOf(q.get("type"), 0);
        List<Order> paid = new ArrayList<>();
        for (Order o : orders) if (o.status == 3 && o.userId.equals(uid)) paid.add(o);
        paid.sort((a, b) -> Long.compare(b.paidAt, a.paidAt));
        List<Object> l = new ArrayList<>();
        for (Order o : paid) {
            Topic t = topic(o.topicId);
            if (t != null && (type == 0 || t.type == type)) l.add(listItem(uid, t));
        }
        return ok(page(l, q));
    }

    synchronized Object saleTopics(String uid, Map<String, String> q) {
        List<Topic> running = new ArrayList<>();
        for (Topic t : data.topics) if (saleRunning(t)) running.add(t);
        running.sort((a, b) -> Long.compare(a.sale.endMs, b.sale.endMs));
        List<Object> l = new ArrayList<>();
        for (Topic t : running) {
            l.add(map("topicId", t.topicId, "name", t.name, "coverImgUrl", t.coverImgUrl, "lecturerName", t.lecturerName,
                    "lecturerTitle", t.lecturerTitle, "price", t.price, "preferentialPrice", t.sale.price,
                    "buyed", bought(uid, t.topicId), "duration", secondsLeft(t)));
        }
        return ok(page(l, q));
    }

    synchronized Object topicDetail(String uid, String id) {
        Topic t = topic(id);
        if (t == null) return NO_TOPIC;
        Order last = paidOrder(uid, id);
        if (last == null) for (Order o : orders) if (o.userId.equals(uid) && o.topicId.equals(id)) last = o;
        List<String> finishers = new ArrayList<>();
        for (User u : users.values()) if (topicFinished(u.userId, t)) finishers.add(u.avatarUrl);
        int paidCount = 0;
        for (Order o : orders) if (o.status == 3 && o.topicId.equals(id)) paidCount++;
        boolean buyed = bought(uid, id);
        Map<String, Object> m = map("topicId", t.topicId, "topicName", t.name, "skuId", t.skuId, "price", t.price,
                "preferentialPrice", t.sale != null ? t.sale.price : t.price, "isActivity", saleRunning(t) ? 1 : 0,
                "limitPurchaseId", t.sale != null ? t.sale.limitPurchaseId : null, "duration", secondsLeft(t),
                "buyed", buyed, "commented", myComment(uid, id) != null,
                "showRedPocket", buyed && t.sharePackets > 0 && t.price > 0, "redPocketNum", t.sharePackets,
                "orderId", last == null ? "" : String.valueOf(last.orderId), "status", t.status,
                "finishPercent", finishPercent(uid, t), "certificateStatus", certificateStatus(uid, t),
                "certificateUrl", certificateUrl(uid, t), "certificateFinishNum", finishers.size(),
                "finishAvatarUrl", finishers, "examPaperId", t.examPaperId, "planCourseNum", t.planCourseNum,
                "headImgUrl", t.headImgUrl, "coverImgUrl", t.coverImgUrl, "posterUrl", t.posterUrl,
                "outlineUrl", t.outlineUrl, "lecturerName", t.lecturerName, "lecturerTitle", t.lecturerTitle,
                "lecturerAvatar", t.lecturerAvatar, "description", t.description, "buyTimes", t.buyTimes + paidCount,
                "fitPeople", t.fitPeople, "notices", t.notices, "briefs", t.briefs);
        return ok(m);
    }

    synchronized Object lecturers(String id) {
        Topic t = topic(id);
        return t == null ? NO_TOPIC : ok(t.lecturers);
    }

    synchronized Object courseList(String uid, String id) {
        Topic t = topic(id);
        if (t == null) return NO_TOPIC;
        String last = lastCourse.get(uid + "/" + id);
        List<Object> l = new ArrayList<>();
        for (Course c : t.courses) {
            l.add(map("courseId", c.courseId, "courseName", c.courseName, "listenedRate", listenedRate(uid, c),
                    "totalDuration", totalDuration(c), "lastCourse", c.courseId.equals(last), "isAudition", c.isAudition));
        }
        return ok(l);
    }

    synchronized Object courseDetail(String id) {
        Course c = course(id);
        if (c == null) return err(404, "课程不存在");
        Topic t = topicOf(c);
        c.views++;
        return ok(map("headImgUrl", c.headImgUrl != null ? c.headImgUrl : t.headImgUrl, "lecturerAvatar", t.lecturerAvatar,
                "lecturerName", t.lecturerName, "lecturerTitle", t.lecturerTitle, "views", c.views));
    }

    synchronized Object contentList(String uid, String topicId, String courseId) {
        Course c = course(courseId);
        if (c == null) return err(404, "课程不存在");
        if (uid != null) visitedCourses.add(uid + "/" + courseId);
        List<Object> l = new ArrayList<>();
        for (Content x : c.contents) {
            Integer p = uid == null ? null : positions.get(uid + "/" + x.contentId);
            l.add(map("contentId", x.contentId, "contentType", x.contentType, "content", x.content,
                    "duration", x.duration, "listened", p == null ? 0 : p));
        }
        return ok(l);
    }

    // ---- comments ----

    Map<String, Object> commentItem(Comment c) {
        return map("nickName", c.nickName, "avatarUrl", c.avatarUrl, "createdTime", c.createdTime, "content", c.content,
                "reply", c.reply, "usefulStars", c.usefulStars);
    }

    List<Object> newestComments(String topicId) {
        List<Object> l = new ArrayList<>();
        for (Comment c : comments) if (c.topicId.equals(topicId)) l.add(commentItem(c));
        Collections.reverse(l);
        return l;
    }

    synchronized Object commentPage(Map<String, String> q) {
        String id = q.get("topicId");
        return id == null || topic(id) == null ? NO_TOPIC : ok(page(newestComments(id), q));
    }

    /** A course shows the comments of its topic (the app has no per-course comment form). */
    synchronized Object courseComments(String courseId) {
        Course c = course(courseId);
        return c == null ? err(404, "课程不存在") : ok(newestComments(topicOf(c).topicId));
    }

    synchronized Object myComment(String uid, Map<String, String> q) {
        Comment c = myComment(uid, q.get("topicId"));
        if (c != null) return ok(commentItem(c));
        User u = users.get(uid);
        return ok(map("usefulStars", 0, "nickName", u == null ? "" : u.nickName, "avatarUrl", u == null ? "" : u.avatarUrl,
                "createdTime", "", "content", "", "reply", ""));
    }

    synchronized Object saveComment(String uid, JsonObject b) {
        User u = users.get(uid);
        if (u == null) return NEED_LOGIN;
        Topic t = topic(String.valueOf(str(b, "topicId")));
        if (t == null) return NO_TOPIC;
        Comment c = new Comment();
        c.topicId = t.topicId;
        c.userId = uid;
        c.nickName = u.nickName;
        c.avatarUrl = u.avatarUrl;
        c.createdTime = now();
        c.content = str(b, "content");
        c.usefulStars = num(b, "usefulStars", 5);
        comments.add(c);
        return ok(null);
    }

    // ---- progress ----

    synchronized Object stopClass(String uid, JsonObject b) {
        if (uid == null) return NEED_LOGIN;
        String cid = str(b, "contentId");
        int stop = num(b, "stopPoint", 0), duration = num(b, "duration", 0);
        positions.put(uid + "/" + cid, stop);
        if (duration > 0 && stop >= duration) finishedContents.add(uid + "/" + cid);
        return ok(null);
    }

    synchronized Object lastClick(String uid, JsonObject b) {
        if (uid == null) return NEED_LOGIN;
        lastCourse.put(uid + "/" + str(b, "topicId"), str(b, "courseId"));
        visitedCourses.add(uid + "/" + str(b, "courseId"));
        return ok(null);
    }

    synchronized Object classFinish(String uid, String topicId, String courseId) {
        Topic t = topic(topicId);
        Course c = course(courseId);
        if (t == null) return NO_TOPIC;
        if (c == null) return err(404, "课程不存在");
        boolean done = topicFinished(uid, t);
        Map<String, Object> m = map("status", String.valueOf(t.status), "finished", courseFinished(uid, c) ? 1 : 0,
                "topicFinished", done ? 1 : 0, "isExam", t.examPaperId != null ? 1 : 0, "certificateUrl", certificateUrl(uid, t));
        if (done && uid != null) issued.add(uid + "/" + topicId);
        return ok(m);
    }

    // ---- orders and red packets ----

    RedPacket usablePacket(String uid, long id, String topicId) {
        for (RedPacket p : packets) {
            if (p.redPacketId == id && uid.equals(p.userId) && !p.used && !p.shared && (p.topicId == null || p.topicId.equals(topicId))) return p;
        }
        return null;
    }

    void pay(Order o) {
        o.status = 3;
        o.paidAt = System.currentTimeMillis();
        if (o.packetId != null) for (RedPacket p : packets) if (p.redPacketId == o.packetId) p.used = true;
    }

    Map<String, Object> payAnswer(Order o) {
        if (o.status == 3) return map("needPay", 0, "orderId", o.orderId);
        String ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = randomHex(32);
        // The prepay id is random hex rather than one issued by WeChat Pay's unified order API,
        // and the sign is keyed with the fixed string "stub" rather than a merchant API key, so
        // WeChat Pay itself would not accept this request; an order becomes paid here only through
        // markPaid or a total of zero.
        String prepay = "wx" + randomHex(30), partner = "1900000109";
        String sign = md5("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=stub");
        return map("needPay", 1, "orderId", o.orderId, "partnerid", partner, "prepayid", prepay, "noncestr", nonce,
                "timestamp", ts, "package", "Sign=WXPay", "sign", sign);
    }

    synchronized Object createOrder(String uid, JsonObject b) {
        if (users.get(uid) == null) return NEED_LOGIN;
        String again = str(b, "orderId");
        if (again != null && !again.isEmpty()) {
            Order o = order(Long.parseLong(again));
            return o == null || !o.userId.equals(uid) ? err(404, "订单不存在") : ok(payAnswer(o));
        }
        Topic t = topic(String.valueOf(str(b, "topicId")));
        if (t == null) return NO_TOPIC;
        Order paid = paidOrder(uid, t.topicId);
        if (paid != null) return ok(payAnswer(paid));
        int price = t.price;
        if (b.has("skuActivePrice")) {
            if (!saleRunning(t)) return err(230001904, "活动已结束");
            price = t.sale.price;
        }
        Order o = new Order();
        if (b.has("packetId")) {
            RedPacket p = usablePacket(uid, b.get("packetId").getAsLong(), t.topicId);
            if (p == null) return err(400, "红包不可用");
            o.packetId = p.redPacketId;
            price -= p.price;
        }
        o.orderId = newId();
        o.userId = uid;
        o.topicId = t.topicId;
        o.skuId = str(b, "skuId");
        o.price = t.price;
        o.total = Math.max(0, price);
        o.status = 1;
        o.createdTime = now();
        orders.add(o);
        if (o.total == 0) pay(o);
        return ok(payAnswer(o));
    }

    synchronized Object orderDetail(String uid, long id) {
        Order o = order(id);
        if (o == null || !o.userId.equals(uid)) return err(404, "订单不存在");
        return ok(map("order", map("orderId", o.orderId, "topicId", o.topicId, "status", o.status, "totalFee", o.total,
                "createdTime", o.createdTime)));
    }

    synchronized Object topicByOrder(String uid, long id) {
        Order o = order(id);
        if (o == null || !o.userId.equals(uid)) return err(404, "订单不存在");
        Topic t = topic(o.topicId);
        return ok(map("price", t.price, "skuId", t.skuId, "topicId", t.topicId, "topicName", t.name,
                "isActivity", saleRunning(t) ? 1 : 0, "preferentialPrice", String.valueOf(t.sale != null ? t.sale.price : t.price),
                "coverImgUrl", t.coverImgUrl, "lecturerName", t.lecturerName, "lecturerTitle", t.lecturerTitle));
    }

    synchronized Object packetNum(String uid, Map<String, String> q) {
        int n = 0;
        for (RedPacket p : packets) if (uid != null && usablePacket(uid, p.redPacketId, q.get("topicId")) != null) n++;
        return ok(map("num", n));
    }

    synchronized Object calculatePrice(String uid, String topicId, String packetId) {
        Topic t = topic(topicId);
        if (t == null) return NO_TOPIC;
        int price = saleRunning(t) ? t.sale.price : t.price;
        RedPacket p = uid == null ? null : usablePacket(uid, longOf(packetId), topicId);
        return ok(map("price", Math.max(0, price - (p == null ? 0 : p.price))));
    }

    /** Creates the topic's shareable red packets for a paid order (friends claim them on the H5 page). */
    synchronized Object distribute(String uid, JsonObject b) {
        if (uid == null) return NEED_LOGIN;
        Order o = order(b.has("orderId") ? b.get("orderId").getAsLong() : -1);
        if (o == null || !o.userId.equals(uid) || o.status != 3) return err(404, "订单不存在");
        Topic t = topic(o.topicId);
        List<Object> ids = new ArrayList<>();
        for (RedPacket p : packets) if (p.fromOrderId == o.orderId) ids.add(String.valueOf(p.redPacketId));
        for (int i = ids.size(); i < t.sharePackets; i++) {
            RedPacket p = new RedPacket();
            p.redPacketId = newId();
            p.fromOrderId = o.orderId;
            p.userId = uid;
            p.topicId = t.topicId;
            p.price = t.packetPrice;
            p.shared = true;
            packets.add(p);
            ids.add(String.valueOf(p.redPacketId));
        }
        return ok(map("redPacketIds", ids));
    }

    /** The new-people gift: one red packet of recommendPacketPrice per user, usable on any topic. */
    synchronized Object recommendShare(String uid) {
        if (uid == null) return NEED_LOGIN;
        for (RedPacket p : packets) {
            if (uid.equals(p.userId) && p.fromOrderId == -1) return ok(map("redPacketId", String.valueOf(p.redPacketId), "price", p.price, "isNew", false));
        }
        RedPacket p = new RedPacket();
        p.redPacketId = newId();
        p.fromOrderId = -1;
        p.userId = uid;
        p.price = data.recommendPacketPrice;
        packets.add(p);
        return ok(map("redPacketId", String.valueOf(p.redPacketId), "price", p.price, "isNew", true));
    }

    // ---- messages, sharing ----

    List<Msg> messagesFor(String uid) {
        User u = users.get(uid);
        List<Msg> l = new ArrayList<>();
        for (Msg m : data.messages) {
            if (m.openId == null || (u != null && (m.openId.equals(u.openId) || m.openId.equals(u.unionId)))) l.add(m);
        }
        l.sort((a, b) -> Long.compare(pushTime(b), pushTime(a)));
        return l;
    }

    long pushTime(Msg m) { return m.pushTime != null ? m.pushTime : startMs; }

    synchronized Object messageNumber(String principal, String uid) {
        int n = 0;
        for (Msg m : messagesFor(uid)) if (!read.contains(principal + "/" + m.id)) n++;
        return ok(n);
    }

    synchronized Object messageList(String principal, String uid, Map<String, String> q) {
        List<Object> l = new ArrayList<>();
        for (Msg m : messagesFor(uid)) {
            l.add(map("id", m.id, "userId", m.openId == null ? 0 : Long.parseLong(uid), "pushTime", pushTime(m),
                    "message", map("ticker", m.ticker, "title", m.title, "text", m.text, "content", m.content)));
        }
        Map<String, Object> p = page(l, q);
        @SuppressWarnings("unchecked") List<Map<String, Object>> shown = (List<Map<String, Object>>) p.remove("dataResult");
        for (Map<String, Object> m : shown) read.add(principal + "/" + m.get("id"));
        p.put("list", shown);
        return ok(p);
    }

    synchronized Object logShare(String uid, JsonObject b) {
        String id = String.valueOf(newId());
        User u = users.get(uid);
        if (u != null) u.shareId = id;
        JsonObject c = b.deepCopy();
        c.addProperty("newShareId", id);
        record("/log/share", c, uid);
        return ok(map("shareId", id));
    }
}
