// Stands in for the app's servers: the API (Urls.SERVER_ADDR), the static file host (SERVER_PIC, SERVER_AUDIO),
// the H5/MP pages (SERVER_H5, SERVER_MP) and Qiniu's upload host, all on one JDK HttpServer at 127.0.0.1:
//   http://127.0.0.1:PORT/api      API paths as route() lists them; {code,msg,data}, always HTTP 200
//   http://127.0.0.1:PORT/static/  files of the media folder, then the uploaded ones; "?avinfo" gives a
//                                  video's {"streams":[{"width","height"}]}, "?vframe/..." a PNG frame
//   http://127.0.0.1:PORT/h5, /mp  a tiny HTML page for any path
//   Host upload.qiniup.com         (reached through http.proxyHost/http.proxyPort) multipart token/file/key
//                                  stored under key, answers {"key":key}; Host static.example: as /static/
// Data file (JSON; every field optional; ids are strings; money in fen; media durations in ms):
//   { "mediaDir": folder of the static files, relative to the data file; when absent, a temp folder
//       gets a 1x1 PNG for every image path and a silent WAV for every audio/video content the data names,
//     "version": {"version","minVersion","downloadUrl"}, "homeRedPacket": {"redPacketId","share"},
//     "homeAd": {"adId","imgUrl","contentType","contentId","h5Url"}, "startupAd": StartupBannerBean's data,
//     "banners": [{"bannerImgUrl","contentType","contentId","h5Url"}], "internalTesters": [openId|unionId],
//     "recommendPacketPrice": int, "messages": [{"id":long,"openId" (absent: for everyone),"pushTime":ms,
//       "ticker","title","text","content":{"type","page","domain","h5Jump"}}],
//     "topics": [{"topicId","type" (1|2),"name","skuId","price","recommended","internalTest","status",
//       "coverImgUrl","headImgUrl","posterUrl","outlineUrl","lecturerName","lecturerTitle","lecturerAvatar",
//       "description","fitPeople","notices","planCourseNum","buyTimes","coursesUpdateTime","certificate" (bool),
//       "examPaperId","sharePackets","packetPrice",
//       "sale": {"limitPurchaseId","price","endTime" ("yyyy-MM-dd HH:mm:ss") or "endsIn" (s after start)},
//       "briefs": [{"contentType","content"}], "lecturers": [{"lecturerAvatarUrl","lecturerName",
//       "lecturerTitle","lecturerProfile"}], "comments": [{"nickName","avatarUrl","createdTime","content",
//       "reply","usefulStars"}], "courses": [{"courseId","courseName","isAudition","headImgUrl","views",
//       "contents": [{"contentId","contentType" (1 text,2 picture,3 audio,4 video),"content","duration",
//       "width","height"}]}]}] }
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Path mediaDir, uploadDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ApiServer(int port, Path dataFile) throws IOException {
        store = new Store(dataFile);
        uploadDir = Files.createTempDirectory("stub-uploads");
        if (store.data.mediaDir != null) {
            mediaDir = dataFile.toAbsolutePath().getParent().resolve(store.data.mediaDir).normalize();
        } else {
            mediaDir = Files.createTempDirectory("stub-media");
            generateMedia();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the servers on 127.0.0.1:port (0 = any free port) with the catalogue of dataFile. */
    public static ApiServer start(int port, Path dataFile) throws IOException {
        return new ApiServer(port, dataFile);
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** For Urls.SERVER_ADDR (no trailing slash). */
    public String apiUrl() { return baseUrl() + "/api"; }

    /** For Urls.SERVER_PIC and SERVER_AUDIO (with the trailing slash). */
    public String staticUrl() { return baseUrl() + "/static/"; }

    public String h5Url() { return baseUrl() + "/h5"; }

    public String mpUrl() { return baseUrl() + "/mp"; }

    public Store store() { return store; }

    public Path uploadDir() { return uploadDir; }

    public Path mediaDir() { return mediaDir; }

    /** For tests only: what WeChat Pay's notification would do. */
    public boolean markPaid(long orderId) { return store.markPaid(orderId); }

    /** The last SMS code made for a mobile (it is also printed to stdout). */
    public String lastVerifyCode(String mobile) { return store.lastVerifyCode(mobile); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/sample-data.json");
        ApiServer s = start(port, data);
        System.out.println("[stub server] api " + s.apiUrl() + "  static " + s.staticUrl() + "  h5 " + s.h5Url()
                + "  mp " + s.mpUrl() + "  upload host upload.qiniup.com via -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceAll(":\\d+$", "");
            }
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (host.equals("upload.qiniup.com")) {
                upload(ex);
            } else if (host.equals("static.example")) {
                statics(ex, path.substring(1), uri.getRawQuery());
            } else if (path.startsWith("/static/")) {
                statics(ex, path.substring("/static/".length()), uri.getRawQuery());
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring("/api".length()), uri.getRawQuery());
            } else if (path.equals("/h5") || path.startsWith("/h5/") || path.equals("/mp") || path.startsWith("/mp/")) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stub</title></head><body><p>"
                        + path.replace("<", "&lt;") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (Exception ignored) {
                    q.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return q;
    }

    private void api(HttpExchange ex, String path, String rawQuery) throws IOException {
        String method = ex.getRequestMethod();
        String auth = ex.getRequestHeaders().getFirst("Authentication");
        String token = auth == null ? "" : auth.replaceFirst("^Token", "").trim();
        String uid = token.isEmpty() ? null : store.session(token);
        Object result;
        if (method.equals("GET") && !token.isEmpty() && uid == null) {
            result = Store.err(230001000, "token error");
        } else {
            if (uid != null && uid.isEmpty()) uid = null; // a guest
            String principal = uid != null ? uid : "guest:" + token;
            JsonObject body = new JsonObject();
            if (method.equals("POST")) {
                String text = new String(readAll(ex), StandardCharsets.UTF_8);
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) body = e.getAsJsonObject();
                } catch (Exception ignored) {
                    // not JSON: an empty body
                }
            }
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            result = route(method + " " + path, path.split("/"), query(rawQuery), body, uid, principal);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String call, String[] p, Map<String, String> q, JsonObject b, String uid, String principal)
            throws IOException {
        Store s = store;
        String path = call.substring(call.indexOf(' ') + 1);
        switch (call) {
            case "POST /login": return s.guestLogin();
            case "POST /user/login": return s.userLogin(b, uploadDir);
            case "GET /user": return s.profile(uid);
            case "POST /user": return s.updateProfile(uid, b);
            case "POST /verifyCode": return s.sendVerifyCode(b);
            case "POST /verifyCode/bindMobile": return s.bindMobile(uid, b);
            case "GET /public/qiniu/token": return s.uploadToken();
            case "GET /version/check": return s.versionCheck(q);
            case "GET /banner/list": return s.banners();
            case "GET /topic/page": return s.topicPage(uid, q);
            case "GET /topic/limitPurchase": return s.saleTopics(uid, q);
            case "GET /topic/list/my": return s.myTopics(uid, q);
            case "GET /topic/internalTest": return s.internalTopics(uid, q);
            case "GET /message/number": return s.messageNumber(principal, uid);
            case "GET /message/list": return s.messageList(principal, uid, q);
            case "GET /ad/startup": return s.startupAd();
            case "GET /topic/comment/page": return s.commentPage(q);
            case "GET /topic/comment/my": return s.myComment(uid, q);
            case "POST /topic/comment": return s.saveComment(uid, b);
            case "POST /course/stop/class": return s.stopClass(uid, b);
            case "POST /course/last/click": return s.lastClick(uid, b);
            case "POST /order": return s.createOrder(uid, b);
            case "GET /redPacket/availableNum": return s.packetNum(uid, q);
            case "POST /redPacket/distribute": return s.distribute(uid, b);
            case "GET /redPacket/recommend/share": return s.recommendShare(uid);
            case "POST /log/share": return s.logShare(uid, b);
            case "POST /user/login/log":
            case "POST /user/feedback":
            case "POST /statistics/ad":
            case "POST /purchase/count/userBehaviorLog":
            case "POST /share/web":
                s.record(path, b, uid);
                return Store.ok(null);
            default:
                break;
        }
        boolean get = call.startsWith("GET ");
        if (get && p.length == 4 && path.startsWith("/topic/detail/")) return s.topicDetail(uid, p[3]);
        if (get && p.length == 4 && path.startsWith("/topic/lecturers/")) return s.lecturers(p[3]);
        if (get && p.length == 4 && path.startsWith("/topic/course/")) return s.courseList(uid, p[3]);
        if (get && p.length == 4 && path.startsWith("/topic/byOrderId/")) return s.topicByOrder(uid, Store.longOf(p[3]));
        if (get && p.length == 4 && path.startsWith("/course/detail/")) return s.courseDetail(p[3]);
        if (get && p.length == 5 && path.startsWith("/course/comment/list/")) return s.courseComments(p[4]);
        if (get && p.length == 6 && path.startsWith("/course/content/list/")) return s.contentList(uid, p[4], p[5]);
        if (get && p.length == 6 && path.startsWith("/course/class/finish/")) return s.classFinish(uid, p[4], p[5]);
        if (get && p.length == 5 && path.startsWith("/tradeCenter/calculatePrice/")) return s.calculatePrice(uid, p[3], p[4]);
        if (get && p.length == 3 && path.startsWith("/order/")) return s.orderDetail(uid, Store.longOf(p[2]));
        return Store.err(404, "no such call: " + call);
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- static host and upload host ----

    private static Path inside(Path dir, String rel) {
        Path f = dir.resolve(rel).normalize();
        return f.startsWith(dir) && Files.isRegularFile(f) ? f : null;
    }

    private void statics(HttpExchange ex, String rel, String rawQuery) throws IOException {
        rel = URLDecoder.decode(rel, "UTF-8");
        Path f = inside(uploadDir, rel);
        if (f == null) f = inside(mediaDir, rel);
        if (f == null) {
            send(ex, 404, "application/json", "{\"error\":\"file not found\"}".getBytes(StandardCharsets.UTF_8));
        } else if (rawQuery != null && rawQuery.startsWith("avinfo")) {
            Store.Content video = null;
            synchronized (store) {
                for (Store.Topic t : store.data.topics) for (Store.Course c : t.courses) for (Store.Content x : c.contents) {
                    if (x.contentType == 4 && rel.equals(x.content)) video = x;
                }
            }
            // Qiniu's avinfo describes every stream and the container, with codec, duration and
            // more; here only the width and height of a type-4 content whose path matches the
            // request are given, and a file that no video content names gets an empty stream list.
            String json = video == null ? "{\"streams\":[]}"
                    : "{\"streams\":[{\"width\":" + video.width + ",\"height\":" + video.height + "}]}";
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (rawQuery != null && rawQuery.startsWith("vframe")) {
            // Qiniu's vframe takes a frame at the asked offset, in the asked format and size; here
            // every vframe request, for any file and any parameters, gets the same 1x1 PNG.
            send(ex, 200, "image/png", png());
        } else {
            String n = f.getFileName().toString().toLowerCase();
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                    : n.endsWith(".wav") ? "audio/wav" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4"
                    : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f));
        }
    }

    /** Qiniu's form upload: multipart parts token, file and key. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (!ex.getRequestMethod().equals("POST") || bi < 0) {
            send(ex, 400, "application/json", "{\"error\":\"multipart POST expected\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = "--" + type.substring(bi + 9).replace("\"", "").trim();
        String all = new String(readAll(ex), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(name, value);
        }
        String token = parts.get("token"), key = parts.get("key"), file = parts.get("file");
        boolean known;
        synchronized (store) {
            known = token != null && store.upTokens.contains(token);
        }
        // Qiniu takes a form upload without key and names the file itself; this host refuses it
        // with 401, as it does a bad token.
        if (!known || key == null || file == null) {
            send(ex, 401, "application/json", "{\"error\":\"bad token, key or file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        key = new String(key.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Path f = uploadDir.resolve(key).normalize();
        if (!f.startsWith(uploadDir)) {
            send(ex, 400, "application/json", "{\"error\":\"bad key\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.createDirectories(f.getParent());
        Files.write(f, file.getBytes(StandardCharsets.ISO_8859_1));
        // Qiniu's default answer to a form upload also carries the file's hash; this host answers
        // with the key alone.
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    // ---- generated media for data files without a media folder ----

    static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, 0x3388cc);
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A silent 8 kHz 8-bit mono WAV of the given length (at most a minute). */
    static byte[] wav(int ms) {
        int n = Math.max(1, Math.min(ms, 60000)) * 8;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 0x80);
        return b.array();
    }

    private void write(String rel, byte[] bytes) throws IOException {
        if (rel == null || rel.isEmpty() || rel.startsWith("http")) return;
        Path f = mediaDir.resolve(rel).normalize();
        if (!f.startsWith(mediaDir)) return;
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
    }

    private void image(JsonObject o, String key) throws IOException {
        if (o != null && o.has(key) && !o.get(key).isJsonNull()) write(o.get(key).getAsString(), png());
    }

    private void generateMedia() throws IOException {
        Store.Data d = store.data;
        image(d.homeAd, "imgUrl");
        image(d.startupAd, "imgUrl");
        for (JsonObject b : d.banners) image(b, "bannerImgUrl");
        for (Store.Topic t : d.topics) {
            for (String s : new String[]{t.coverImgUrl, t.headImgUrl, t.posterUrl, t.outlineUrl, t.lecturerAvatar}) write(s, png());
            for (JsonObject l : t.lecturers) image(l, "lecturerAvatarUrl");
            for (JsonObject b : t.briefs) if (b.has("contentType") && b.get("contentType").getAsInt() == 2) image(b, "content");
            for (Store.Comment c : t.comments) write(c.avatarUrl, png());
            for (Store.Course c : t.courses) {
                write(c.headImgUrl, png());
                for (Store.Content x : c.contents) {
                    if (x.contentType == 2) write(x.content, png());
                    if (x.contentType == 3 || x.contentType == 4) write(x.content, wav(x.duration));
                }
            }
        }
    }
}
