// Stands in for the maker's server (which can't be had): a local HTTP server on 127.0.0.1 answering the
// app's API calls from an in-memory store seeded from seed.json. Signatures and JWTs use the shared salt
// (system property pelverix.salt, as com.ckdroid.lz77.LZ77.k3() returns it).
package bookserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BookServer {

    static final Gson GSON = new Gson();
    static final long DAY = 86400000L;

    /** One request: its parameters from query, form, JSON or multipart body, files, cookies and JWT user. */
    static class Req {
        String path, host, jwtUid;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        JsonObject json = new JsonObject();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A reply: body, content type and extra headers. */
    static class Reply {
        final byte[] body;
        final String type;
        int code = 200;
        final Map<String, String> headers = new HashMap<>();

        Reply(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    interface Route {
        Reply handle(Req r) throws Exception;
    }

    final Store store;
    final String salt;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    /** Binds to 127.0.0.1 on the port (0 = a free one) and seeds the store; the salt is read now. */
    public BookServer(int port) throws IOException {
        salt = System.getProperty("pelverix.salt", "");
        store = Store.seeded();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        Accounts.register(this);
        Profile.register(this);
        Wallet.register(this);
        Stats.register(this);
        Books.register(this);
        Shelf.register(this);
        Orders.register(this);
        Catalogue.register(this);
        Home.register(this);
        Search.register(this);
        Comments.register(this);
        Community.register(this);
        Welfare.register(this);
        Payments.register(this);
        AppInfo.register(this);
        on("/Api/App/CheckLicense", r -> result("0", "licence refused", false));
    }

    public BookServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    /** A path ending in "*" also answers any last segment in its place (/js/book/*). */
    void on(String path, Route route) {
        routes.put(path, route);
    }

    /** A C3 route: refused unless a JWT signed with the shared salt names a known user. */
    void onJwt(String path, Route route) {
        on(path, r -> r.jwtUid == null || store.user(r.jwtUid) == null ? model(401, "token invalid", null) : route.handle(r));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Route route = routes.get(ex.getRequestURI().getPath());
            if (route == null) route = routes.get(ex.getRequestURI().getPath().replaceFirst("[^/]*$", "*"));
            if (route != null) {
                reply = route.handle(parse(ex));
            } else {
                reply = text("no such endpoint");
                reply.code = 404;
            }
        } catch (Exception e) {
            reply = model(500, String.valueOf(e), null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.host = "http://" + ex.getRequestHeaders().getFirst("Host");
        pairs(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && body.length > 0) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet())
                if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
        } else if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            pairs(r, new String(body, StandardCharsets.UTF_8));
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";\\s*"))
            if (c.contains("=")) r.cookies.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.jwtUid = jwtUser(auth.substring(7));
        return r;
    }

    private static void pairs(Req r, String text) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            r.params.merge(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), (a, b) -> a + "," + b);
        }
    }

    /** Splits a multipart body into text fields and files (ISO-8859-1 keeps the bytes as they are). */
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            else r.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** HS256 JWT {"uid","iat"} signed with the salt, as the client makes it. */
    String jwt(String uid) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"uid\":\"" + uid + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + b64.encodeToString(hmac(unsigned));
    }

    private String jwtUser(String token) throws Exception {
        String[] p = token.split("\\.");
        if (p.length != 3 || !MessageDigest.isEqual(hmac(p[0] + "." + p[1]), Base64.getUrlDecoder().decode(p[2]))) return null;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.has("uid") ? claims.get("uid").getAsString() : null;
    }

    private byte[] hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** A map of one entry (more may be put). */
    static <T> Map<String, T> one(String key, T value) {
        Map<String, T> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    /** A seeded JSON field: the text ("" when absent), number (0) or flag (false). */
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static Reply text(String text) {
        return new Reply(text.getBytes(StandardCharsets.UTF_8), "text/html");
    }

    static Reply json(Object o) {
        return new Reply(GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The legacy wrapper {status, message, returnJSON, extendInfo}. */
    static Reply result(String status, String message, Object returnJSON) {
        return extended(status, message, returnJSON, new HashMap<>());
    }

    /** The legacy wrapper with its extendInfo filled (the calls that read their answer from there). */
    static Reply extended(String status, String message, Object returnJSON, Map<String, String> extendInfo) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("returnJSON", returnJSON);
        m.put("extendInfo", extendInfo);
        return json(m);
    }

    static Reply ok(Object returnJSON) {
        return result("1", "success", returnJSON);
    }

    /** The new wrapper {status, code, msg, data, t}. */
    static Reply model(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("code", status == 200 ? 0 : status);
        m.put("msg", msg);
        m.put("data", data);
        m.put("t", now());
        return json(m);
    }

    static Reply data(Object data) {
        return model(200, "ok", data);
    }

    static Reply refused(String msg) {
        return model(201, msg, null);
    }
}
