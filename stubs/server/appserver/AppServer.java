// Stands in for the app's server (NetRequestClient.BASE_URL, the upload host in AddRecordActivity and
// the APK address the version check returns), which can't be had here. Plain JDK HTTP server on
// 127.0.0.1:13210, context /QZWN, seeded from stubs/server/seed.json; all state lives in memory.
// Point the app's host names at it with -Djdk.net.hosts.file=hosts. Start: AppServer.start() from
// tests, or by hand: java -cp <classes>:<classpath> appserver.AppServer
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 13210;
    public static final String CONTEXT = "/QZWN";
    /** Address the app knows the server by; URLs handed out (attachments) use it. */
    public static final String BASE_URL = "http://m.app-server.example:13210" + CONTEXT;
    public static final String SEED_FILE = "stubs/server/seed.json";
    public static final String APK_FILE = "stubs/server/qzfederation.apk";
    public static final String OK = "A000000";

    /** A 1x1 PNG answered for every /QZWN/img/... picture. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static AppServer instance;
    /** Started by hand: prints a line for each request it answers. */
    private static boolean printing;

    /** Seed data plus what the app sent: users, version, columns, news, addressBook, applies. */
    public JSONObject data;
    /** The APK served at /QZWN/apk/qzfederation.apk. */
    public byte[] apk;
    /** Uploaded files by name, served at /QZWN/files/&lt;name&gt;. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** JSESSIONID -> userId of logged-in sessions. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Heartbeats (/refreshSessionState.jsp) answered for a known session. */
    public volatile int heartbeats;
    /** Number of times the APK was asked for (any method, with or without Range). */
    public volatile int apkRequests;

    private HttpServer server;

    /** Creates and starts the server once per JVM, and returns the running instance. */
    public static synchronized AppServer start() {
        if (instance == null) {
            AppServer s = new AppServer();
            s.reset();
            try {
                s.server = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot listen on " + HOST + ":" + PORT, e);
            }
            s.server.createContext(CONTEXT, s);
            s.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "AppServer");
                t.setDaemon(true);
                return t;
            }));
            s.server.start();
            instance = s;
        }
        return instance;
    }

    /** Stops the running server (if any); a later start() makes a fresh one. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** Reloads seed.json and the APK, and forgets sessions, counters, applies and uploads. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
            if (!data.has("applies")) data.put("applies", new JSONArray());
            apk = Files.readAllBytes(Paths.get(APK_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(SEED_FILE + ": " + e.getMessage(), e);
        }
        files.clear();
        sessions.clear();
        heartbeats = 0;
        apkRequests = 0;
    }

    public static void main(String[] args) throws InterruptedException {
        printing = true;
        start();
        System.out.println("AppServer listening on http://" + HOST + ":" + PORT + CONTEXT);
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // files: the range asked for; API calls: the rstCode answered
        String answer = ex.getRequestHeaders().containsKey("Range") ? ex.getRequestHeaders().getFirst("Range") : "";
        try {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            if (path.equals("/apk/qzfederation.apk")) {
                apkRequests++;
                sendFile(ex, apk, "application/vnd.android.package-archive");
            } else if (path.startsWith("/img/")) {
                sendFile(ex, PNG, "image/png");
            } else if (path.startsWith("/files/")) {
                sendFile(ex, files.get(path.substring(7)), "application/octet-stream");
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                JSONObject reply = api(path, ex, body);
                answer = reply == null ? "E000404" : reply.getString("rstCode");
                if (reply == null) {
                    reply = fail("E000404", "接口不存在: " + path);
                    send(ex, 404, "application/json;charset=UTF-8", utf8(reply.toString()));
                } else {
                    send(ex, 200, "application/json;charset=UTF-8", utf8(reply.toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=UTF-8", utf8(fail("E999999", "服务器内部错误.").toString()));
            } catch (Exception ignored) {
                // headers already sent or client gone
            }
        } finally {
            ex.close();
            if (printing) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + answer);
            }
        }
    }

    /** Answers one API call, or null for an unknown path. */
    private synchronized JSONObject api(String path, HttpExchange ex, byte[] body) throws JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.toLowerCase().startsWith("multipart/");
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if (!multipart) parseForm(new String(body, StandardCharsets.UTF_8), p);

        switch (path) {
            case "/login/loginSys.do": {
                JSONObject u = find(data.getJSONArray("users"), "userId", p.get("userId"));
                if (u == null || !u.optString("password").equals(p.get("password"))) {
                    return fail("E000001", "用户名或密码错误.");
                }
                String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                sessions.put(sid, u.getString("userId"));
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
                return ok(new JSONObject().put("isUpload", u.get("isUpload")).put("isRead", u.get("isRead")));
            }
            case "/login/getVersionInfo.do":
                if (!data.has("version")) return fail("E000005", "暂无版本信息.");
                return ok(data.getJSONObject("version"));
            case "/columnFunc/listColumnFuncs.do":
                return ok(data.getJSONArray("columns"));
            case "/columnNews/listcolumnNewsPag.do": {
                int start = Math.max(0, toInt(p.get("start"), 0));
                int limit = toInt(p.get("limit"), 10);
                if (limit <= 0) limit = 10;
                JSONArray news = data.getJSONArray("news"), results = new JSONArray();
                int count = 0;
                for (int i = 0; i < news.length(); i++) {
                    JSONObject n = news.getJSONObject(i);
                    if (!n.optString("columnId").equals(p.get("columnId")) || !"1".equals(n.optString("state"))) continue;
                    if (count >= start * limit && count < (start + 1) * limit) results.put(n);
                    count++;
                }
                return ok(new JSONObject().put("allCount", count).put("results", results));
            }
            case "/columnNews/readColumnNews.do": {
                String id = p.containsKey("newsId") ? p.get("newsId") : p.get("id");
                JSONObject n = find(data.getJSONArray("news"), "id", id);
                if (n == null) return fail("E000003", "该新闻不存在.");
                n.put("readCnt", n.optInt("readCnt", 0) + 1);
                return ok(n);
            }
            case "/apply/addApply.do": {
                if (isEmpty(p.get("userId"))) return fail("E000002", "请先登录后再提交.");
                JSONObject apply = new JSONObject(p).put("createTime", now());
                data.getJSONArray("applies").put(apply);
                return ok(new JSONObject());
            }
            case "/systemUser/queryAddressList.do":
                return ok(data.getJSONArray("addressBook"));
            case "/columnNews/uploadFile.do":
                return upload(type, body);
            case "/refreshSessionState.jsp": {
                String sid = cookie(ex, "JSESSIONID");
                if (sid == null || !sessions.containsKey(sid)) return fail("E000009", "会话已失效,请重新登录.");
                heartbeats++;
                return ok(new JSONObject().put("userId", sessions.get(sid)));
            }
            default:
                return null;
        }
    }

    /** Stores the uploaded file and a news item awaiting review (state "0": not listed yet). */
    private JSONObject upload(String type, byte[] body) throws JSONException {
        Map<String, String> f = new HashMap<>();
        byte[] file = type == null ? null : parseMultipart(type, body, f);
        if (file == null) return fail("E000004", "未收到上传文件.");
        if (isEmpty(f.get("userId"))) return fail("E000002", "请先登录后再上传.");

        JSONArray news = data.getJSONArray("news");
        int max = 0;
        for (int i = 0; i < news.length(); i++) max = Math.max(max, toInt(news.getJSONObject(i).optString("id"), 0));
        String id = String.valueOf(max + 1);
        String ext = f.getOrDefault("fileName", "").replaceAll("^.*?(\\.[A-Za-z0-9]{1,8})?$", "$1");
        files.put(id + ext, file);

        JSONObject column = find(data.getJSONArray("columns"), "id", f.get("columnId"));
        JSONObject user = find(data.getJSONArray("users"), "userId", f.get("userId"));
        String time = now();
        JSONObject n = new JSONObject()
                .put("id", id)
                .put("pic", "")
                .put("attachment", BASE_URL + "/files/" + id + ext)
                .put("author", f.get("userId"))
                .put("columnId", f.getOrDefault("columnId", ""))
                .put("columnName", column == null ? "" : column.optString("name"))
                .put("createTime", time)
                .put("modifyTime", time)
                .put("readCnt", 0)
                .put("state", "0")
                .put("summary", f.getOrDefault("summary", ""))
                .put("address", f.getOrDefault("address", ""))
                .put("title", f.getOrDefault("title", ""))
                .put("areaname", user == null ? "" : user.optString("areaname"))
                .put("authorName", user == null ? f.get("userId") : user.optString("userName"));
        news.put(n);
        return ok(n);
    }

    /**
     * Splits a multipart/form-data body: text fields go into fields (UTF-8), the file part's name
     * into fields "fileName"; returns the file part's bytes, or null when there is none.
     */
    private static byte[] parseMultipart(String type, byte[] body, Map<String, String> fields) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) return null;
        String boundary = "--" + b.group(1), s = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = s.indexOf(boundary);
        while (pos >= 0 && !s.startsWith("--", pos + boundary.length())) {
            int start = s.indexOf("\r\n", pos) + 2, next = s.indexOf("\r\n" + boundary, start);
            int split = s.indexOf("\r\n\r\n", start);
            if (start < 2 || next < 0 || split < 0 || split > next) break;
            String headers = s.substring(start, split), content = s.substring(split + 4, next);
            String name = match(headers, "(?i)[; ]name=\"([^\"]*)\""), fileName = match(headers, "(?i)filename=\"([^\"]*)\"");
            if (fileName != null) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                fields.put("fileName", fileName);
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        return file;
    }

    /** Sends bytes whole (200, Content-Length) or, for "Range: bytes=a-b", the slice (206). */
    private static void sendFile(HttpExchange ex, byte[] content, String type) throws IOException {
        if (content == null) {
            send(ex, 404, "text/plain;charset=UTF-8", utf8("not found"));
            return;
        }
        int len = content.length, from = 0, to = len - 1, code = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().startsWith("bytes=")) {
            String[] ab = range.trim().substring(6).split(",")[0].split("-", 2);
            try {
                if (ab[0].trim().isEmpty()) {
                    from = Math.max(0, len - Integer.parseInt(ab[1].trim()));
                } else {
                    from = Integer.parseInt(ab[0].trim());
                    if (ab.length > 1 && !ab[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(ab[1].trim()));
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                from = -1;
            }
            if (from < 0 || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain;charset=UTF-8", utf8("bad range"));
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        send(ex, code, type, Arrays.copyOfRange(content, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try {
            ex.getResponseBody().write(body);
        } catch (IOException e) {
            // the client may stop reading early (e.g. it only wanted Content-Length)
        }
    }

    private static JSONObject ok(Object rstData) throws JSONException {
        return new JSONObject().put("rstCode", OK).put("rstMes", "操作成功.").put("rstData", rstData);
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("rstCode", code).put("rstMes", message).put("rstData", JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) return array.getJSONObject(i);
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                // skip a malformed pair
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    private static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
