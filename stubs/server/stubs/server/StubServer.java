// Stand-in for the app's backend, its vegetable-price service and the Baidu weather service.
package stubs.server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One in-memory HTTP/1.1 server (one request per connection). Written on ServerSocket, not on
 * com.sun.net.httpserver, because the app sends the price area as raw UTF-8 in the request line,
 * which that server refuses with 400. Start data: stubs/server/seed.json (property stubserver.seed).
 */
public class StubServer {
    private static final String[] USER_KEYS = {"_id", "update_time", "created_time", "username", "name", "email",
        "mobileTel", "head_img_url", "img_info", "__v", "address", "advurl", "companyName", "companyID", "latitude",
        "logurl", "longitude", "usrinfo", "current_quarantine", "tel", "role", "idCard", "idCardNumber"};
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final ServerSocket socket;
    private final File imgDir;
    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> passwords = new HashMap<String, String>(); // user _id -> password
    private final Map<String, String> tokens = new HashMap<String, String>();    // token -> user _id
    private final Map<String, String> sms = new HashMap<String, String>();       // phone -> last text sent
    private final Map<String, JSONObject> traces = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> images = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> imageOwner = new HashMap<String, String>();
    private final Map<String, JSONObject> qrcodes = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> whites = new HashMap<String, JSONObject>();
    private final List<String[]> scans = new ArrayList<String[]>(); // {owner _id, quarantine_id, yyyy-MM-dd}
    private final JSONArray templates, products;
    private final JSONObject version;
    private int seq;

    static class Req {
        String method, path;
        Map<String, String> query = new HashMap<String, String>(), headers = new HashMap<String, String>();
        byte[] body;
        String q(String k) { return query.get(k); }
        String h(String k) { return headers.containsKey(k) ? headers.get(k) : ""; }
        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    static class Resp {
        int code; String type; byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private StubServer(int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed",
            "stubs/server/seed.json"))), StandardCharsets.UTF_8));
        imgDir = Files.createTempDirectory("stubserver-img").toFile();
        version = seed.getJSONObject("version");
        templates = seed.getJSONArray("templates");
        products = seed.getJSONArray("products");
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            String id = addUser(u.getString("mobileTel"), u.getString("password"), u.getString("role"));
            merge(users.get(id), u);
        }
        a = seed.getJSONArray("whites");
        for (int i = 0; i < a.length(); i++) {
            JSONObject w = a.getJSONObject(i);
            whites.put(w.getString("mobileTel"), new JSONObject().put("_id", newId()).put("update_time", now())
                .put("created_time", now()).put("mobileTel", w.getString("mobileTel"))
                .put("companyID", w.getString("companyID")).put("__v", 0));
        }
        a = seed.getJSONArray("qrcodes");
        for (int i = 0; i < a.length(); i++) {
            qrcodes.put(a.getString(i), new JSONObject().put("usrid", "").put("quarantine_id", "").put("_id", a.getString(i))
                .put("update_time", now()).put("created_time", now()).put("summinfo", "").put("__v", 0)
                .put("related", false).put("search_count", 0));
        }
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket c = socket.accept();
                        Thread w = new Thread(new Runnable() { public void run() { serve(c); } });
                        w.setDaemon(true);
                        w.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "StubServer");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server on port (0 = any free port). */
    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** java -cp ... stubs.server.StubServer [port], run from the project folder; default port 8088. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("StubServer on " + s.url());
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The value for the system property tracebackto.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Adds a user (username = mobileTel) and returns its _id. */
    public synchronized String addUser(String mobileTel, String password, String role) throws Exception {
        JSONObject u = new JSONObject();
        for (String k : USER_KEYS) {
            u.put(k, "");
        }
        String id = newId();
        u.put("_id", id).put("update_time", now()).put("created_time", now()).put("username", mobileTel)
            .put("mobileTel", mobileTel).put("__v", 0).put("current_quarantine", 0).put("role", role);
        users.put(id, u);
        passwords.put(id, password);
        return id;
    }

    public synchronized JSONObject user(String mobileTel) throws Exception {
        for (JSONObject u : users.values()) {
            if (u.getString("username").equals(mobileTel)) {
                return u;
            }
        }
        return null;
    }

    public synchronized String password(String mobileTel) throws Exception {
        JSONObject u = user(mobileTel);
        return u == null ? null : passwords.get(u.getString("_id"));
    }

    /** The last SMS text sent to phone: the verification code, or the new password after forgetpwd. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    public synchronized void setVersion(int versionCode, String versionName) throws Exception {
        version.put("versionCode", versionCode).put("versionName", versionName)
            .put("url", "/download/tracebackto-" + versionName + ".apk").put("time", LocalDate.now().toString());
    }

    /** Stores a trace for userId as POST /api/traceinfos does and returns it. */
    public synchronized JSONObject addTrace(String userId, JSONObject trace) throws Exception {
        return saveTrace(null, userId, trace);
    }

    public synchronized JSONObject trace(String id) {
        return traces.get(id);
    }

    public synchronized JSONObject qrcode(String id) {
        return qrcodes.get(id);
    }

    // ---- HTTP ----

    private void serve(Socket c) {
        try (Socket sock = c) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            Req r = new Req();
            String[] line = readLine(in).split(" ");
            r.method = line[0];
            int q = line[1].indexOf('?');
            r.path = decode(q < 0 ? line[1] : line[1].substring(0, q));
            if (q >= 0) {
                for (String kv : line[1].substring(q + 1).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) {
                        r.query.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
                    }
                }
            }
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(r.h("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            if ("chunked".equalsIgnoreCase(r.h("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    b.write(readN(in, n));
                }
                readLine(in);
                r.body = b.toByteArray();
            } else {
                r.body = readN(in, r.h("content-length").isEmpty() ? 0 : Integer.parseInt(r.h("content-length")));
            }
            Resp p;
            try {
                synchronized (this) {
                    p = handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                p = text(500, String.valueOf(e));
            }
            out.write(("HTTP/1.1 " + p.code + (p.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + p.type
                + "\r\nContent-Length: " + p.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(p.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) {
            if (ch != '\r') {
                b.write(ch);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, k; off < n && (k = in.read(b, off, n - off)) > 0; off += k) { }
        return b;
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    private Resp handle(Req r) throws Exception {
        String p = r.path, m = r.method, uid = r.h("appuserid");
        String base = "http://" + (r.h("host").isEmpty() ? "127.0.0.1:" + port() : r.h("host"));
        String[] s = p.split("/");
        if (p.equals("/api/version")) {
            return json(200, new JSONObject(version.toString()).put("url", abs(base, version.getString("url"))));
        } else if (p.equals("/auth/local")) {
            Map<String, String> f = form(r);
            JSONObject u = user(f.get("username"));
            if (u == null) {
                return text(401, "This username is not registered.");
            } else if (!passwords.get(u.getString("_id")).equals(f.get("password"))) {
                return text(401, "This password is not correct.");
            }
            return json(200, new JSONObject().put("token", token(u.getString("_id"))));
        } else if (p.equals("/api/users/me")) {
            JSONObject u = users.get(tokens.get(r.q("access_token")));
            return u == null ? text(401, "Unauthorized") : json(200, u);
        } else if (p.equals("/api/users") && m.equals("POST")) {
            Map<String, String> f = form(r);
            if (user(f.get("mobileTel")) != null) {
                return text(422, "该手机号已注册");
            }
            return json(200, new JSONObject().put("token", token(addUser(f.get("mobileTel"), f.get("password"), f.get("role")))));
        } else if (p.equals("/api/users/code")) {
            sms.put(r.q("phone"), r.q("num"));
            return json(200, new JSONObject().put("msg", "验证码已发送"));
        } else if (p.equals("/api/users/forgetpwd")) {
            JSONObject u = user(form(r).get("mobileTel"));
            if (u == null) {
                return json(404, new JSONObject().put("msg", "").put("err", "该手机号未注册"));
            }
            String pw = String.valueOf(100000 + (int) (Math.random() * 900000));
            passwords.put(u.getString("_id"), pw);
            sms.put(u.getString("mobileTel"), pw);
            return json(200, new JSONObject().put("msg", "密码已重置,成功发送新密码至手机").put("err", ""));
        } else if (p.startsWith("/api/users/") && m.equals("PUT")) {
            JSONObject u = users.get(s[3]);
            if (u == null || !s[3].equals(tokens.get(r.q("access_token")))) {
                return text(401, "Unauthorized");
            }
            JSONObject b = new JSONObject(r.text());
            if (s.length > 4) {
                if (!passwords.get(s[3]).equals(b.optString("oldPassword"))) {
                    return text(401, "This password is not correct.");
                }
                passwords.put(s[3], b.getString("password"));
                return text(200, "OK");
            }
            merge(u, b);
            return json(200, u.put("update_time", now()));
        } else if (p.equals("/api/traceinfos") && m.equals("POST")) {
            return json(200, saveTrace(null, uid, new JSONObject(r.text())));
        } else if (p.equals("/api/traceinfos")) {
            JSONObject pg = new JSONObject(r.q("page") == null ? "{}" : r.q("page"));
            int cur = pg.optInt("current", 1), lim = pg.optInt("limit", 6);
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject t : traces.values()) {
                if (t.getString("userID").equals(uid)) {
                    mine.add(0, t);
                }
            }
            JSONArray res = new JSONArray();
            for (int i = (cur - 1) * lim; i < Math.min(mine.size(), cur * lim); i++) {
                res.put(mine.get(i));
            }
            return json(200, new JSONObject().put("results", res)
                .put("page", new JSONObject().put("current", cur).put("limit", lim).put("total", mine.size())));
        } else if (p.startsWith("/api/traceinfos/")) {
            JSONObject t = traces.get(s[3]);
            if (t == null || !t.getString("userID").equals(uid)) {
                return text(404, "Not Found");
            } else if (m.equals("DELETE")) {
                return json(200, new JSONObject().put("results", traces.remove(s[3])));
            }
            return json(200, saveTrace(s[3], uid, new JSONObject(r.text())));
        } else if (p.equals("/api/images")) {
            JSONArray res = new JSONArray();
            for (JSONObject i : images.values()) {
                if (imageOwner.get(i.getString("_id")).equals(uid)) {
                    res.put(i);
                }
            }
            return json(200, new JSONObject().put("results", res));
        } else if (p.equals("/api/images/del")) {
            String id = new JSONObject(r.text()).optString("img_id");
            if (!images.containsKey(id) || !imageOwner.get(id).equals(uid)) {
                return json(404, new JSONObject().put("err", "图片不存在"));
            }
            return json(200, new JSONObject().put("results", images.remove(id)));
        } else if (p.equals("/api/images/upload")) {
            return upload(r, uid, base);
        } else if (p.startsWith("/uploads/")) {
            File f = new File(imgDir, s[2]);
            return f.isFile() ? new Resp(200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()))
                : text(404, "Not Found");
        } else if (p.startsWith("/static/")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(p.hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return new Resp(200, "image/png", b.toByteArray());
        } else if (p.startsWith("/download/")) {
            return new Resp(200, "application/vnd.android.package-archive", "stub apk".getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/api/actives/ofProduct")) {
            return json(200, new JSONObject().put("msg", "ok").put("totals", scansOf(uid, r.q("id")).size()).put("err", ""));
        } else if (p.equals("/api/actives/summs")) {
            JSONArray res = new JSONArray();
            for (Map.Entry<String, Integer> e : group(scansOf(uid, r.q("id")), 2).descendingMap().entrySet()) {
                res.put(new JSONObject().put("_id", e.getKey()).put("totals", e.getValue()));
            }
            return json(200, res);
        } else if (p.equals("/api/actives/summByProduct")) {
            JSONArray res = new JSONArray();
            for (Map.Entry<String, Integer> e : group(scansOf(uid, null), 1).entrySet()) {
                JSONObject t = findTrace(uid, e.getKey());
                res.put(new JSONObject().put("_id", e.getKey()).put("totals", e.getValue())
                    .put("name", t == null ? e.getKey() : t.optString("productName")));
            }
            return json(200, res);
        } else if (p.startsWith("/trace/")) {
            return tracePage(s[2]);
        } else if (p.equals("/api/qrcodes")) {
            JSONObject b = new JSONObject(r.text());
            String code = b.optString("qrcode"), qid = b.optString("quarantine_id");
            JSONObject q = qrcodes.get(code.substring(code.lastIndexOf('/') + 1));
            if (q == null) {
                return text(404, "Not Found");
            } else if (q.getBoolean("related")) {
                return json(200, new JSONObject().put("err", "二维码已关联").put("info", q));
            } else if (findTrace(uid, qid) == null) {
                return json(404, new JSONObject().put("err", "追溯信息不存在"));
            }
            return json(200, q.put("usrid", uid).put("quarantine_id", qid).put("related", true).put("update_time", now()));
        } else if (p.startsWith("/api/whites/")) {
            JSONObject w = whites.get(s[3]);
            return new Resp(200, "application/json; charset=utf-8", String.valueOf(w).getBytes(StandardCharsets.UTF_8));
        } else if (p.startsWith("/template/list")) {
            return json(200, productList(templates, base));
        } else if (p.equals("/product/list")) {
            return json(200, productList(products, base));
        } else if (p.equals("/product/delete")) {
            for (int i = 0; i < products.length(); i++) {
                if (products.getJSONObject(i).getString("id").equals(r.q("id"))) {
                    products.remove(i);
                    return text(200, "ok");
                }
            }
            return text(404, "Not Found");
        } else if (p.equals("/product/active")) {
            // the scanned code (a bare id or a link ending in it) must be one of ours and not yet used
            String code = String.valueOf(r.q("qrcode"));
            JSONObject q = qrcodes.get(code.substring(code.lastIndexOf('/') + 1));
            for (int i = 0; i < products.length(); i++) {
                JSONObject o = products.getJSONObject(i);
                if (!o.getString("id").equals(r.q("id"))) {
                    continue;
                } else if (q == null || q.getBoolean("related") || q.has("product_id")) {
                    return text(q == null ? 404 : 409, q == null ? "Not Found" : "Used");
                }
                o.put("qrcodeCount", String.valueOf(Integer.parseInt(o.getString("qrcodeCount")) + 1));
                q.put("product_id", o.getString("id")).put("update_time", now());
                return text(200, "ok");
            }
            return text(404, "Not Found");
        } else if (p.startsWith("/product/") && s.length == 4) {
            for (JSONArray a : new JSONArray[] {templates, products}) {
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    if (o.getString("formId").equals(s[2]) && o.getString("dataId").equals(s[3])) {
                        return html(200, "<h1>" + o.getString("name") + "</h1><img src=\"" + abs(base, o.getString("image"))
                            + "\"><p>" + o.getString("brief") + "</p><p>激活" + o.getString("qrcodeCount") + "次</p>");
                    }
                }
            }
            return html(404, "<p>产品不存在</p>");
        } else if (p.equals("/priceServer/price")) {
            JSONObject prices = seed.getJSONObject("prices");
            String area = r.q("area") == null ? "" : r.q("area").trim();
            JSONArray a = prices.optJSONArray(area);
            if (a == null && area.length() > 1) {
                a = prices.optJSONArray(area.replaceAll("[省市]$", ""));
            }
            return json(200, a == null ? new JSONArray() : a);
        } else if (p.equals("/telematics/v3/weather")) {
            return weather(r.q("location"), base);
        }
        return text(404, "Not Found");
    }

    // ---- backend work ----

    private JSONObject saveTrace(String id, String uid, JSONObject t) throws Exception {
        JSONObject old = id == null ? null : traces.get(id);
        id = id == null ? newId() : id;
        t.put("_id", id).put("userID", uid).put("created_time", old == null ? now() : old.getString("created_time"))
            .put("update_time", now()).put("__v", old == null ? 0 : old.optInt("__v") + 1);
        JSONObject q = t.optJSONObject("quarantine_inf");
        if (q == null) {
            t.put("quarantine_inf", q = new JSONObject());
        }
        subId(q);
        if (!q.has("checkImgs")) {
            q.put("checkImgs", new JSONArray());
        }
        if (!t.has("productImgs")) {
            t.put("productImgs", new JSONArray());
        }
        for (String k : new String[] {"productionRecords", "trackRecords", "comments"}) {
            JSONArray a = t.optJSONArray(k);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                if (subId(o) && k.equals("comments") && o.optString("updatedAt").isEmpty()) {
                    o.put("updatedAt", now());
                }
                if (k.equals("productionRecords") && !o.has("imgs")) {
                    o.put("imgs", new JSONArray());
                }
            }
        }
        traces.put(id, t);
        JSONObject u = users.get(uid);
        String qid = t.optString("quarantine_id");
        if (u != null && qid.matches("\\d+") && Integer.parseInt(qid) > u.optInt("current_quarantine")) {
            u.put("current_quarantine", Integer.parseInt(qid));
        }
        return t;
    }

    /** Gives o a new _id when it has none or ""; true when it did. */
    private boolean subId(JSONObject o) throws Exception {
        if (!o.optString("_id").isEmpty()) {
            return false;
        }
        o.put("_id", newId());
        return true;
    }

    private JSONObject findTrace(String uid, String quarantineId) throws Exception {
        JSONObject found = null;
        for (JSONObject t : traces.values()) {
            if ((uid == null || t.getString("userID").equals(uid)) && t.optString("quarantine_id").equals(quarantineId)) {
                found = t;
            }
        }
        return found;
    }

    /** Public trace page: key = trace _id, quarantine_id or a related QR code _id. Each fetch records a scan. */
    private Resp tracePage(String key) throws Exception {
        JSONObject t = traces.containsKey(key) ? traces.get(key) : findTrace(null, key);
        JSONObject q = qrcodes.get(key);
        if (t == null && q != null && q.getBoolean("related")) {
            t = findTrace(q.getString("usrid"), q.getString("quarantine_id"));
            q.put("search_count", q.getInt("search_count") + 1);
        }
        if (t == null) {
            return html(404, "<p>未找到追溯信息</p>");
        }
        scans.add(new String[] {t.getString("userID"), t.optString("quarantine_id"), LocalDate.now().toString()});
        t.put("search_counts", scansOf(t.getString("userID"), t.optString("quarantine_id")).size());
        StringBuilder b = new StringBuilder("<h1>" + t.optString("productName") + "</h1><p>追溯码: "
            + t.optString("quarantine_id") + "</p><p>类型: " + t.optString("productType") + "</p><p>生产日期: "
            + t.optString("produceDate") + "</p><p>产地: " + t.optString("address") + "</p><p>检测结果: "
            + t.getJSONObject("quarantine_inf").optString("checkResult") + "</p><ul>");
        JSONArray a = t.optJSONArray("productionRecords");
        for (int i = 0; a != null && i < a.length(); i++) {
            b.append("<li>").append(a.getJSONObject(i).optString("fieldzh")).append(": ")
                .append(a.getJSONObject(i).optString("fieldvalue")).append("</li>");
        }
        return html(200, b.append("</ul>").toString());
    }

    /** Scans of owner's products (only of quarantineId when not null). */
    private List<String[]> scansOf(String owner, String quarantineId) {
        List<String[]> l = new ArrayList<String[]>();
        for (String[] sc : scans) {
            if (sc[0].equals(owner) && (quarantineId == null || sc[1].equals(quarantineId))) {
                l.add(sc);
            }
        }
        return l;
    }

    /** Scan counts by field 1 (product) or 2 (day), keys sorted. */
    private static TreeMap<String, Integer> group(List<String[]> l, int field) {
        TreeMap<String, Integer> m = new TreeMap<String, Integer>();
        for (String[] sc : l) {
            m.put(sc[field], m.containsKey(sc[field]) ? m.get(sc[field]) + 1 : 1);
        }
        return m;
    }

    private Resp upload(Req r, String uid, String base) throws Exception {
        String type = r.h("content-type"), s = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : s.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) {
                continue;
            }
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            String name = fn.find() ? fn.group(1) : "";
            String id = newId(), file = id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
            Files.write(new File(imgDir, file).toPath(), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            JSONObject img = new JSONObject().put("_id", id).put("__v", 0).put("minImgUrl", base + "/uploads/" + file)
                .put("minImgPath", "/uploads/" + file).put("imgUrl", base + "/uploads/" + file).put("imgPath", "/uploads/" + file);
            images.put(id, img);
            imageOwner.put(id, uid);
            return json(200, new JSONObject().put("results", img));
        }
        return json(400, new JSONObject().put("results", new JSONObject().put("imgUrl", "")));
    }

    private Resp weather(String city, String base) throws Exception {
        city = city == null ? "" : city;
        while (city.contains("%")) {
            city = decode(city);
        }
        city = city.trim();
        LocalDate today = LocalDate.now();
        JSONObject c = seed.getJSONObject("weather").optJSONObject(city.replaceAll("(.)市$", "$1"));
        if (c == null) {
            return json(200, new JSONObject().put("error", -3).put("status", "No result available")
                .put("message", "未找到城市:" + city).put("date", today.toString()));
        }
        JSONArray days = new JSONArray(), kinds = c.getJSONArray("kinds");
        int hi0 = 0, lo0 = 0;
        String kind0 = "";
        for (int i = 0; i < 4; i++) {
            LocalDate d = today.plusDays(i);
            int n = d.getDayOfYear();
            // The temperatures are made up here from the seed's high, low and swing and the day of
            // the year, not forecast as by the weather service; day 15 gives the lowest seasonal
            // shift (−swing) and about day 197 the highest.
            double season = -Math.cos(2 * Math.PI * (n - 15) / 365.0) * c.getInt("swing");
            int hi = (int) Math.round(c.getInt("high") + season) + n * 7 % 5 - 2;
            int lo = (int) Math.round(c.getInt("low") + season) + n % 3 - 1;
            String kind = kinds.getString(n % kinds.length()), icon = seed.getJSONObject("icons").optString(kind, "qing");
            String date = WEEK[d.getDayOfWeek().getValue() - 1];
            if (i == 0) {
                int nowT = lo + (int) Math.round((hi - lo) * Math.max(0, 1 - Math.abs(LocalTime.now().getHour() - 14) / 12.0));
                date += " " + d.format(DateTimeFormatter.ofPattern("MM月dd日")) + " (实时：" + nowT + "℃)";
                hi0 = hi;
                lo0 = lo;
                kind0 = kind;
            }
            days.put(new JSONObject().put("date", date).put("dayPictureUrl", base + "/static/weather/day/" + icon + ".png")
                .put("nightPictureUrl", base + "/static/weather/night/" + icon + ".png").put("weather", kind)
                .put("wind", c.getString("wind")).put("temperature", hi + " ~ " + lo + "℃"));
        }
        boolean wet = kind0.contains("雨") || kind0.contains("雪"), cold = hi0 < 15;
        JSONArray index = new JSONArray()
            .put(index("穿衣", cold ? "较冷" : hi0 < 26 ? "舒适" : "炎热", "穿衣指数", cold ? "建议着大衣、毛衣等厚外套。" : "建议着长袖衬衫、薄外套。"))
            .put(index("洗车", wet ? "不宜" : "较适宜", "洗车指数", wet ? "有降水，不宜洗车。" : "无雨且风力较小，适宜洗车。"))
            .put(index("感冒", hi0 - lo0 >= 10 ? "较易发" : "少发", "感冒指数", "昼夜温差" + (hi0 - lo0) + "℃，请适当增减衣物。"))
            .put(index("运动", wet ? "较不宜" : "适宜", "运动指数", wet ? "有降水，建议室内运动。" : "天气不错，适宜户外运动。"))
            .put(index("紫外线强度", "晴".equals(kind0) ? "强" : "弱", "紫外线强度指数", "晴".equals(kind0) ? "外出请涂防晒霜。" : "紫外线较弱，无需特别防护。"))
            .put(index("旅游", wet ? "一般" : "适宜", "旅游指数", wet ? "有降水，出游请带雨具。" : "天气较好，适宜出游。"));
        JSONObject res = new JSONObject().put("currentCity", city).put("pm25", c.getString("pm25")).put("index", index)
            .put("weather_data", days);
        return json(200, new JSONObject().put("error", 0).put("status", "success").put("date", today.toString())
            .put("results", new JSONArray().put(res)));
    }

    private static JSONObject index(String title, String zs, String tipt, String des) throws Exception {
        return new JSONObject().put("title", title).put("zs", zs).put("tipt", tipt).put("des", des);
    }

    private JSONObject productList(JSONArray a, String base) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = new JSONObject(a.getJSONObject(i).toString());
            data.put(o.put("image", abs(base, o.getString("image"))));
        }
        return new JSONObject().put("code", "200").put("message", "ok").put("data", data);
    }

    /** Copies into u the keys it already has, except its _id and dates. */
    private static void merge(JSONObject u, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            if (u.has(k) && !k.equals("_id") && !k.endsWith("_time")) {
                u.put(k, from.get(k));
            }
        }
    }

    /** Form body (a=b&c=d) or a JSON object, as a map of strings. */
    private static Map<String, String> form(Req r) throws Exception {
        Map<String, String> f = new HashMap<String, String>();
        String t = r.text().trim();
        if (t.startsWith("{")) {
            JSONObject o = new JSONObject(t);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                f.put(k, o.getString(k));
            }
        } else {
            for (String kv : t.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) {
                    f.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
                }
            }
        }
        return f;
    }

    private String token(String userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    private String newId() {
        return String.format("5a%022x", ++seq);
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    private static String abs(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp text(int code, String s) {
        return new Resp(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp html(int code, String body) {
        return new Resp(code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>农产品追溯</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
