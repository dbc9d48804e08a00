// Stand-in for the app's web server (session, QQ login, config, upload token, videos, catch) and Qiniu's upload host, on loopback.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Usage: {@code LocalServer s = LocalServer.start(0);} and, before UrlConstants loads, the system
 * properties {@code car.record.api.host} and {@code car.record.upload.host} = "127.0.0.1:" + s.port();
 * {@code s.stop()} ends it. From a shell: {@code java localserver.LocalServer [port]} (8765 by default,
 * the app's default hosts). Phone-login sessions expire after {@code car.record.session.ttl} idle
 * seconds (1800); an unknown or expired session where a user is needed answers 400, errorCode 1000.
 * Plain HTTP/1.1 over a socket: the Qiniu SDK reads the header "X-Reqid" case-sensitively, and
 * com.sun.net.httpserver would send it as "X-reqid".
 */
public class LocalServer {
    static final int PAGE_SIZE = 20;
    static final int BLOCK = 4 << 20;
    static final long HOT_MS = 7L * 24 * 3600 * 1000;
    static final String[] GROUPS = {"吐槽", "举报", "现场"};
    static final String[][] TREES = {
            {"并线不打灯", "与行人抢道", "乱鸣喇叭", "水溅行人", "猛拐急停", "乱扔垃圾", "开车吐痰", "开车玩手机"},
            {"闯红灯", "走应急车道", "不按道路标线行驶", "强行变道插队", "逆行", "乱停车", "走公交车道", "高速路倒车"},
            {"事故", "拥堵", "路况差", "斗气车", "奇趣", "谁的错", "求助", "中国好司机"}};

    static class User {
        String uid, phone, password, nickname, created, lastLoginTime = "", lastLoginIp = "", lastTag = "";
    }

    static class Session {
        User user;
        long ttl, last;
    }

    /** A registered video: json is what the lists return. */
    static class Video {
        Map<String, Object> json;
        String uid, key;
        long created;
        int plays;
        double lon = Double.NaN, lat = Double.NaN;
    }

    /** One request and its answer. */
    static class Exchange {
        String method, path, remote;
        Map<String, String> headers = new HashMap<String, String>(), params = new HashMap<String, String>();
        Map<String, String> answerHeaders = new LinkedHashMap<String, String>();
        byte[] body, answer;
        int code;
        String type;
    }

    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final long sessionTtl = Long.getLong("car.record.session.ttl", 1800) * 1000;
    private final byte[] secret = new byte[20];
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<Video> videos = new ArrayList<Video>();
    private final List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>();

    private LocalServer(int port) throws IOException {
        new SecureRandom().nextBytes(secret);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    executor.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public static LocalServer start(int port) {
        try {
            return new LocalServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("LocalServer listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Exchange ex = new Exchange();
            ex.method = line[0];
            ex.remote = s.getInetAddress().getHostAddress();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) ex.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(ex.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            // The body length comes only from Content-Length, so a chunked request body, which
            // HTTP/1.1 allows and real servers accept, is read here as empty and its bytes are
            // left unread.
            ex.body = new byte[(int) num(ex.headers.get("content-length"), 0)];
            new DataInputStream(in).readFully(ex.body);
            try {
                URI uri = URI.create(line[1]);
                ex.path = uri.getPath();
                parseQuery(uri.getRawQuery(), ex.params);
                if (!type(ex).startsWith("multipart/")) {
                    parseQuery(new String(ex.body, StandardCharsets.UTF_8), ex.params);
                }
                synchronized (this) {
                    route(ex);
                }
            } catch (Exception e) {
                send(ex, 500, err(500, String.valueOf(e)));
            }
            // Every answer carries Connection: close, and the socket is closed after one exchange,
            // whereas an HTTP/1.1 server by default keeps a connection open for further requests.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.code + (ex.code < 300 ? " OK" : " Error")
                    + "\r\nContent-Type: " + ex.type + "\r\nContent-Length: " + ex.answer.length + "\r\nConnection: close\r\n");
            for (Map.Entry<String, String> h : ex.answerHeaders.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(ex.answer);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private void route(Exchange ex) throws Exception {
        String path = ex.path;
        if (path.equals("/api/session")) {
            if (ex.method.equals("DELETE")) {
                sessions.remove(cookie(ex, "sID"));
                send(ex, 200, err(0, "ok"));
            } else {
                phoneLogin(ex);
            }
        } else if (path.equals("/index.php/User/Login/qq.html")) {
            qqLogin(ex);
        } else if (path.startsWith("/index.php/Config/App/get_config/")) {
            int i = path.indexOf("/token/");
            config(ex, user(i < 0 ? "" : path.substring(i + 7)));
        } else if (path.equals("/index.php/Action/Catch/submit")) {
            catchSubmit(ex);
        } else if (path.equals("/index.php/Storage/Qiniu/get_token")) {
            if (requireUser(ex) != null) send(ex, 200, ok(map("token", upToken())));
        } else if (path.equals("/index.php/Video/Upload/common")) {
            registerVideo(ex);
        } else if (path.startsWith("/index.php/Video/Lists/")) {
            listVideos(ex, path.substring(23));
        } else if (ex.method.equals("POST") && type(ex).startsWith("multipart/form-data")) {
            formUpload(ex);
        } else if (path.startsWith("/v/") && files.containsKey(path.substring(3))) {
            for (Video v : videos) {
                if (v.key.equals(path.substring(3))) v.json.put("play_count", ++v.plays);
            }
            // A Range header is ignored here: the whole file always comes back with 200, whereas
            // Qiniu's download domains answer a byte range with 206 Partial Content.
            sendBytes(ex, 200, "video/mp4", files.get(path.substring(3)));
        } else if (path.startsWith("/share/") && num(path.substring(7), 0) >= 1 && num(path.substring(7), 0) <= videos.size()) {
            Map<String, Object> v = videos.get((int) num(path.substring(7), 0) - 1).json;
            sendBytes(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + v.get("video_title") + " " + v.get("tag")
                    + "</h3><video controls src=\"" + v.get("video_url") + "\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, err(404, "not found: " + path));
        }
    }

    // ---- users and sessions

    private void phoneLogin(Exchange ex) {
        String phone = ex.params.get("phoneNumber"), password = ex.params.get("password");
        User u = users.get(phone);
        if (empty(phone) || empty(password) || (u != null && !u.password.equals(password))) {
            send(ex, 401, err(1001, "手机号或密码错误"));
            return;
        } else if (u == null) {
            u = newUser(phone);
            u.phone = phone;
            u.password = password;
        }
        String sid = openSession(u, sessionTtl, ex);
        ex.answerHeaders.put("Set-Cookie", "sID=" + sid + "; Path=/");
        Map<String, Object> r = err(0, "ok");
        r.put("sessionID", sid);
        r.put("user", map("_id", u.uid, "phoneNumber", u.phone, "state", 0, "amount", videosOf(u).size(),
                "balance", 0, "aliPayAccount", "", "aliPayName", ""));
        send(ex, 200, r);
    }

    private void qqLogin(Exchange ex) {
        String accessToken = ex.params.get("access_token"), openid = ex.params.get("openid");
        if (empty(accessToken) || empty(openid)) {
            send(ex, 400, map("errorCode", 1003, "message", "缺少access_token或openid", "state", 1003));
            return;
        }
        User u = users.containsKey("qq:" + openid) ? users.get("qq:" + openid) : newUser("qq:" + openid);
        Map<String, Object> info = map("last_login_ip", u.lastLoginIp, "last_login_time", u.lastLoginTime);
        // QQ tokens do not expire: the app restores them from its saved login answer
        String token = openSession(u, Long.MAX_VALUE, ex);
        info.putAll(map("uid", u.uid, "sex", "", "headimgurl", "", "created", u.created, "status", "1",
                "nickname", u.nickname, "username", "qq_" + openid, "city", "", "country", "", "province", ""));
        send(ex, 200, ok(map("token", token, "userinfo", info)));
    }

    private User newUser(String id) {
        User u = new User();
        u.uid = String.valueOf(users.size() + 1);
        u.nickname = "用户" + u.uid;
        u.created = String.valueOf(System.currentTimeMillis() / 1000);
        users.put(id, u);
        return u;
    }

    private String openSession(User u, long ttl, Exchange ex) {
        Session s = new Session();
        s.user = u;
        s.ttl = ttl;
        s.last = System.currentTimeMillis();
        u.lastLoginTime = String.valueOf(s.last / 1000);
        u.lastLoginIp = ex.remote;
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, s);
        return id;
    }

    /** The user of a live session, or null; each use keeps the session alive. */
    private User user(String token) {
        Session s = empty(token) ? null : sessions.get(token);
        long now = System.currentTimeMillis();
        if (s != null && now - s.last > s.ttl) {
            sessions.remove(token);
            s = null;
        }
        if (s == null) return null;
        s.last = now;
        return s.user;
    }

    /** The caller from the token parameter, else the sID cookie. */
    private User caller(Exchange ex) {
        return user(empty(ex.params.get("token")) ? cookie(ex, "sID") : ex.params.get("token"));
    }

    /** The caller, or null after answering 400 with errorCode 1000 (DataTask logs in again and retries). */
    private User requireUser(Exchange ex) {
        User u = caller(ex);
        if (u == null) send(ex, 400, map("errorCode", 1000, "message", "session expired", "state", 1000, "info", "请重新登录"));
        return u;
    }

    // ---- config and actions

    /** Three tag groups; the group and tag the user last published with come selected. */
    private void config(Exchange ex, User u) {
        String last = u == null ? "" : u.lastTag;
        List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
        for (int g = 0; g < GROUPS.length; g++) {
            List<Map<String, Object>> trees = new ArrayList<Map<String, Object>>();
            for (String label : TREES[g]) {
                trees.add(map("label", label, "selected", label.equals(last)));
            }
            tags.add(map("label", GROUPS[g], "selected", Arrays.asList(TREES[g]).contains(last), "trees", trees));
        }
        send(ex, 200, ok(map("config", map("tags", tags, "video_url_path", base() + "/v/",
                "video_length", new int[]{10, 20, 30}, "video_length_default", 10))));
    }

    private void catchSubmit(Exchange ex) {
        if (empty(ex.params.get("action"))) {
            send(ex, 200, fail(1, "action不能为空"));
            return;
        }
        User u = caller(ex);
        actions.add(map("id", actions.size() + 1, "uid", u == null ? "" : u.uid, "action", ex.params.get("action"),
                "action_data", ex.params.get("action_data"), "time", System.currentTimeMillis() / 1000));
        send(ex, 200, ok(map("id", actions.size())));
    }

    // ---- videos

    private void registerVideo(Exchange ex) {
        User u = requireUser(ex);
        if (u == null) return;
        Video v = new Video();
        v.key = ex.params.get("video_rec_id");
        if (empty(v.key) || !files.containsKey(v.key)) {
            send(ex, 200, fail(1, "视频文件不存在"));
            return;
        } else if (empty(ex.params.get("tag"))) {
            send(ex, 200, fail(2, "标签不能为空"));
            return;
        }
        v.uid = u.uid;
        v.created = System.currentTimeMillis();
        v.json = new LinkedHashMap<String, Object>(ex.params);
        v.json.remove("token");
        String thumb = ex.params.get("thumbnail_rec_id");
        v.json.putAll(map("id", videos.size() + 1, "uid", u.uid, "nickname", u.nickname, "created", v.created / 1000,
                "play_count", 0, "video_url", base() + "/v/" + v.key, "original_video_url", base() + "/v/" + v.key,
                "share_url", base() + "/share/" + (videos.size() + 1),
                "thumbnail_url", files.containsKey(thumb) ? base() + "/v/" + thumb : ""));
        double[] at = location(ex.params.get("location"));
        if (at != null) {
            v.lon = at[0];
            v.lat = at[1];
        }
        videos.add(v);
        u.lastTag = ex.params.get("tag");
        send(ex, 200, ok(map("id", v.json.get("id"), "share_url", v.json.get("share_url"), "video_url", v.json.get("video_url"))));
    }

    /** recentlyhot (last 7 days, most played first), get_my_video_list, near_serach (nearest first), serach (newest first). */
    private void listVideos(Exchange ex, String which) {
        List<Video> list = new ArrayList<Video>();
        Comparator<Video> order = (a, b) -> Long.compare(b.created, a.created);
        if (which.equals("get_my_video_list")) {
            User u = requireUser(ex);
            if (u == null) return;
            list = videosOf(u);
        } else if (which.equals("recentlyhot")) {
            for (Video v : videos) {
                if (System.currentTimeMillis() - v.created < HOT_MS) list.add(v);
            }
            order = Comparator.<Video>comparingInt(v -> -v.plays).thenComparing(order);
        } else if (which.equals("near_serach")) {
            final double[] at = location(ex.params.get("location"));
            if (at == null) {
                send(ex, 200, fail(1, "缺少位置"));
                return;
            }
            for (Video v : videos) {
                if (!Double.isNaN(v.lat)) list.add(v);
            }
            order = Comparator.comparingDouble(v -> distance(at, v));
        } else if (which.equals("serach")) {
            list.addAll(videos);
        } else {
            send(ex, 404, err(404, "not found: " + which));
            return;
        }
        Collections.sort(list, order);
        int page = Math.max(1, (int) num(ex.params.get("page"), 1));
        List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            shown.add(list.get(i).json);
        }
        send(ex, 200, ok(map("video_list", shown, "page", page, "total", list.size())));
    }

    private List<Video> videosOf(User u) {
        List<Video> list = new ArrayList<Video>();
        for (Video v : videos) {
            if (v.uid.equals(u.uid)) list.add(v);
        }
        return list;
    }

    /** "longitude,latitude" as the app sends it, or null. */
    private static double[] location(String s) {
        String[] ll = String.valueOf(s).split(",");
        double lon = num(ll[0], Double.NaN), lat = ll.length > 1 ? num(ll[1], Double.NaN) : Double.NaN;
        return Double.isNaN(lon) || Double.isNaN(lat) ? null : new double[]{lon, lat};
    }

    /** Great-circle distance in km. */
    private static double distance(double[] at, Video v) {
        double dLat = Math.toRadians(v.lat - at[1]), dLon = Math.toRadians(v.lon - at[0]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[1])) * Math.cos(Math.toRadians(v.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- Qiniu: upload tokens and the form upload

    /** accessKey:sign:policy, as the Qiniu SDK parses it (the policy holds scope and deadline). */
    private String upToken() throws Exception {
        String policy = b64(("{\"scope\":\"carrecord\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}")
                .getBytes(StandardCharsets.UTF_8));
        return "local:" + sign(policy) + ":" + policy;
    }

    private boolean validToken(String token) throws Exception {
        String[] t = String.valueOf(token).split(":");
        // Only the signature and the deadline are checked; the access key in t[0] and the policy's
        // scope are not, whereas Qiniu also rejects a token whose access key is unknown or whose
        // scope names a bucket that key does not own.
        if (t.length != 3 || !MessageDigest.isEqual(sign(t[2]).getBytes(), t[1].getBytes())) return false;
        Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        return m.find() && Long.parseLong(m.group(1)) > System.currentTimeMillis() / 1000;
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** Multipart fields token, key, crc32 and file; answers {"hash","key"} or {"error"}, with X-Reqid. */
    private void formUpload(Exchange ex) throws Exception {
        ex.answerHeaders.put("X-Reqid", UUID.randomUUID().toString());
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type(ex));
        Map<String, byte[]> parts = m.find() ? multipart(ex.body, m.group(1)) : new HashMap<String, byte[]>();
        byte[] file = parts.get("file");
        CRC32 crc = new CRC32();
        if (file != null) crc.update(file);
        if (!validToken(text(parts.get("token")))) {
            send(ex, 401, map("error", "bad token"));
        } else if (file == null) {
            send(ex, 400, map("error", "file is empty"));
        } else if (parts.containsKey("crc32") && !text(parts.get("crc32")).equals(String.valueOf(crc.getValue()))) {
            send(ex, 406, map("error", "crc32 not match"));
        } else {
            String hash = etag(file), key = parts.containsKey("key") ? text(parts.get("key")) : hash;
            // An existing key is overwritten here without error, whereas Qiniu, for a token whose
            // scope is a bare bucket name as upToken writes it, refuses a different file under a
            // key that already exists.
            files.put(key, file);
            send(ex, 200, map("hash", hash, "key", key));
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = head < 0 ? -1 : indexOf(body, delim, head);
            if (next < 0) break;
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Qiniu's etag: 0x16 + sha1 of the file, or 0x96 + sha1 of its 4 MB blocks' sha1s. */
    private static String etag(byte[] data) throws Exception {
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        byte[] digest = null;
        for (int off = 0; off < data.length || off == 0; off += BLOCK) {
            MessageDigest one = MessageDigest.getInstance("SHA-1");
            one.update(data, off, Math.min(BLOCK, data.length - off));
            all.update(digest = one.digest());
        }
        byte[] out = new byte[21];
        out[0] = (byte) (data.length > BLOCK ? 0x96 : 0x16);
        System.arraycopy(data.length > BLOCK ? all.digest() : digest, 0, out, 1, 20);
        return b64(out);
    }

    // ---- helpers

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            r.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return r;
    }

    private static Map<String, Object> ok(Object data) {
        return map("state", 0, "info", "ok", "data", data);
    }

    private static Map<String, Object> fail(int state, String info) {
        return map("state", state, "info", info);
    }

    private static Map<String, Object> err(int code, String message) {
        return map("errorCode", code, "message", message);
    }

    private void send(Exchange ex, int code, Object json) {
        sendBytes(ex, code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(Exchange ex, int code, String type, byte[] data) {
        ex.code = code;
        ex.type = type;
        ex.answer = data;
    }

    private static String type(Exchange ex) {
        return String.valueOf(ex.headers.get("content-type"));
    }

    private static String cookie(Exchange ex, String name) {
        for (String c : String.valueOf(ex.headers.get("cookie")).split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        for (String pair : empty(q) ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].length() > 0) into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static double num(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
