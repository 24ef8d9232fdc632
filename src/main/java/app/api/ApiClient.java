/*
 * Builds request URLs on one configurable host and sends form, query-string, JSON and multipart
 * requests through a shared OkHttp path. Each request method ends in send and then parse. send
 * attaches and stores cookies in a static list that all instances share, and records the server
 * clock offset. parse turns the body bytes into a Bitmap, a String or a Gson-decoded object. Form
 * posts can be throttled: a special parameter gives a time window in which an identical call
 * returns the stored reply without going out. Callers then check a decoded ResponseModel with
 * checkResponse or validateResponse, which reject every status except 200 and 304.
 */
package app.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ckdroid.lz77.LZ77;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.ServerException;
import com.pelverix.model.RequestParam;
import com.pelverix.model.ResponseModel;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the server clients: builds URLs on the one host setting (system property
 * {@code pelverix.server}), sends form, query, JSON and multipart requests and checks the replies.
 */
public class ApiClient {

    protected static final String LOG_TAG = "ApiClient";
    /**
     * Form parameter that carries the throttle window in milliseconds as a decimal string.
     * postWithHeaders removes it before sending, so it never reaches the server and is not part of
     * the cache key.
     */
    private static final String INTERVAL_KEY = "__KEY_INVOKE_TIME_INTERVAL__";
    /**
     * Throttle cache shared by all instances. The key is the URL plus the form map's text, and the
     * value is {Long reply time in ms, byte[] body}. It is written only for calls that carried
     * INTERVAL_KEY, and entries are replaced rather than removed.
     */
    private static final Map<String, Object[]> recentCalls = new ConcurrentHashMap<>();
    /**
     * Cookies received from any response, kept for the life of the process. CopyOnWriteArrayList
     * lets send iterate while other threads replace entries.
     */
    private static final List<Cookie> cookies = new CopyOnWriteArrayList<>();

    /**
     * The host setting with one trailing slash cut, so callers can append paths that start with
     * '/'. Without the property the built-in default host is used.
     */
    public static String getApiHost() {
        String host = System.getProperty("pelverix.server", "https://api.bookservice.example:443");
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /** Points an absolute *.example URL at the host setting, when it is set. */
    public static String rewriteUrl(String url) {
        // Without the pelverix.server property, URLs are returned unchanged even if they point at
        // a .example host.
        if (url == null || System.getProperty("pelverix.server") == null) return url;
        // Replaces only the scheme, a host ending in .example and an optional port,
        // case-insensitively; path, query and fragment stay. For example, host img.x.example on
        // port 8443 with path /a?b=1 becomes the host setting followed by /a?b=1.
        return url.replaceFirst("^(?i)https?://[^/?#]*\\.example(:\\d+)?", getApiHost());
    }

    public static String getScheme() {
        return getApiHost().substring(0, getApiHost().indexOf("://") + 3);
    }

    protected String getApiDomain() {
        return getApiHost();
    }

    /**
     * Absolute http(s) URLs only go through rewriteUrl. Anything else is a path joined to the
     * host, so "books/1" and "/books/1" give the same URL.
     */
    public static String buildApiUrl(String action) {
        if (action.matches("(?i)^https?://.*")) return rewriteUrl(action);
        return getApiHost() + (action.startsWith("/") ? "" : "/") + action;
    }

    /**
     * path is appended as given, so it must begin with "/" to form its own segment.
     */
    protected String buildWebApiUrl(String path) {
        return getApiHost() + "/WebApi" + path;
    }

    /**
     * Null and empty paths are returned unchanged instead of becoming the bare host.
     */
    public static String buildCdnUrl(String path) {
        return path == null || path.isEmpty() ? path : buildApiUrl(path);
    }

    /**
     * context is not used; the channel comes from the application.
     */
    public static String getChannelId(Context context) {
        return SupperApplication.getChannelName();
    }

    /**
     * Returns a fresh mutable map on each call, so callers may add to it. These identity values go
     * into every request() call.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserManager.getUserId());
        params.put("idfa", SettingService.getIdfa());
        params.put("imei", SettingService.getImei());
        params.put("channelId", SupperApplication.getChannelName());
        params.put("appVersion", String.valueOf(SettingService.getVersionCode()));
        params.put("deviceType", "Android");
        return params;
    }

    protected Map<String, Object> getDeviceParams() {
        Map<String, Object> params = new HashMap<>(getCommonParams());
        params.put("osVersion", SettingService.getOsVersion());
        return params;
    }

    /**
     * Returns the last path segment without the query: "a/b/GetList?page=2" gives "GetList". A URL
     * with no '/' comes back whole, minus its query.
     */
    protected String extractFileName(String url) {
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public <T> T post2(String url, Map<String, String> params, Type type) throws Exception {
        return postWithHeaders(url, params, type, null);
    }

    /**
     * The params map is copied, so the caller's map still holds INTERVAL_KEY afterwards.
     */
    public <T> T postWithHeaders(String url, Map<String, String> params, Type type, Map<String, String> headers) throws Exception {
        Map<String, String> form = params == null ? new HashMap<>() : new HashMap<>(params);
        String interval = form.remove(INTERVAL_KEY);
        String key = url + form;
        Object[] recent = recentCalls.get(key);
        // This is a cache hit only when the call asks for throttling and the stored reply is
        // younger than the window. With "5000", a repeat 3 s later is parsed from the stored bytes
        // with no network use, while one 6 s later is sent again. A non-numeric interval throws
        // NumberFormatException here once an entry exists.
        if (interval != null && recent != null && System.currentTimeMillis() - (Long) recent[0] < Long.parseLong(interval))
            return parse((byte[]) recent[1], type);
        // Null values are sent as empty fields rather than dropped.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet())
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        Request.Builder rb = new Request.Builder().url(rewriteUrl(url)).post(body.build());
        // header() replaces earlier values of the same name. A caller-supplied Cookie header stops
        // send from adding stored cookies.
        if (headers != null) for (Map.Entry<String, String> e : headers.entrySet()) rb.header(e.getKey(), e.getValue());
        byte[] bytes = send(rb.build());
        // Only successful sends are cached, because send throws on HTTP errors before this line.
        if (interval != null) recentCalls.put(key, new Object[]{System.currentTimeMillis(), bytes});
        return parse(bytes, type);
    }

    public <T> T get2(String url, Type type) throws Exception {
        return getWithParams(url, null, type);
    }

    public <T> T getWithParams(String url, Type type) throws Exception {
        return getWithParams(url, null, type);
    }

    /**
     * GET with params appended as a query string. Unlike request(), no common params are added.
     */
    public <T> T getWithParams(String url, Map<String, ?> params, Type type) throws Exception {
        return parse(send(new Request.Builder().url(withQuery(url, params)).get().build()), type);
    }

    public <T> T uploadFiles(Map<String, File> files, String url, Map<String, String> params, Type type) throws Exception {
        // Without files this becomes an ordinary form post, with the throttle parameter still
        // honoured.
        if (files == null) return post2(url, params, type);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) for (Map.Entry<String, String> e : params.entrySet())
            body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        // Each file part uses the map key as field name and the file's own name as filename, typed
        // application/octet-stream.
        for (Map.Entry<String, File> e : files.entrySet())
            body.addFormDataPart(e.getKey(), e.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
        return parse(send(new Request.Builder().url(rewriteUrl(url)).post(body.build()).build()), type);
    }

    /** Sends a kind-based request: GET with a query string or POST with a JSON body, plus identity and JWT. */
    public <T> T request(RequestParam rp, Map<String, Object> params, Type type) throws Exception {
        // Caller params are added after the common ones, so a caller key such as userId overrides
        // the common value.
        Map<String, Object> all = new HashMap<>(getCommonParams());
        if (params != null) all.putAll(params);
        Request.Builder rb = new Request.Builder();
        // POST sends the merged map as a JSON object. GET encodes it into the query string and
        // expands List values.
        if (rp.isPost()) {
            rb.url(rewriteUrl(rp.getUrl())).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    GsonUtil.getGson().toJson(all)));
        } else {
            rb.url(withQuery(rp.getUrl(), all)).get();
        }
        // The token is built per request, so its iat is the send time.
        if (rp.isUseJWT()) rb.header("Authorization", "Bearer " + buildJwt());
        return parse(send(rb.build()), type);
    }

    protected void checkResponse(ResponseModel<?> model, RequestParam rp) throws Exception {
        // Errors are labelled with the endpoint's last path segment.
        validateResponse(model, extractFileName(rp.getUrl()));
    }

    protected void validateResponse(ResponseModel<?> model, String name) throws ServerException {
        if (model == null) throw new ServerException(name, "data convert exception");
        // Only 200 and 304 pass. Status 201 is excluded from isNotSuccessStatus but caught by
        // isRefusedStatus, so it throws with the server's msg, as does 500.
        if (isNotSuccessStatus(model.getStatus()) || isRefusedStatus(model.getStatus()))
            throw new ServerException(name, model.getMsg());
    }

    protected boolean isRefusedStatus(int status) {
        return status == 201;
    }

    protected boolean isNotSuccessStatus(int status) {
        return !(status == 200 || status == 304 || isRefusedStatus(status));
    }

    private static String withQuery(String url, Map<String, ?> params) throws Exception {
        StringBuilder sb = new StringBuilder(rewriteUrl(url));
        // The separator is '&' when the URL already has a query, so existing parameters are kept.
        // After the first appended pair it is always '&'.
        char sep = url.contains("?") ? '&' : '?';
        if (params != null) for (Map.Entry<String, ?> e : params.entrySet()) {
            // A List value becomes repeated pairs: {"id": [3, 4]} gives "id=3&id=4". Other values,
            // null included, become one pair, with null as an empty value.
            List<?> values = e.getValue() instanceof List ? (List<?>) e.getValue() : java.util.Collections.singletonList(e.getValue());
            for (Object v : values) {
                // Keys and values are form-encoded as UTF-8, so a space becomes '+'.
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
                sep = '&';
            }
        }
        return sb.toString();
    }

    /** Sends through the framework's client, keeping the server's cookies (the captcha needs its session). */
    private static byte[] send(Request request) throws Exception {
        HttpUrl url = request.url();
        StringBuilder jar = new StringBuilder();
        // Only unexpired cookies that okhttp's Cookie.matches accepts for this URL are sent,
        // joined as "name=value; ".
        for (Cookie c : cookies) if (c.matches(url) && c.expiresAt() > System.currentTimeMillis())
            jar.append(c.name()).append('=').append(c.value()).append("; ");
        if (jar.length() > 0 && request.header("Cookie") == null) request = request.newBuilder().header("Cookie", jar.toString()).build();
        try (Response response = (Response) OKHttpUtil.execute(request, null)) {
            // Cookies are stored before the status check, so a session cookie set by an error
            // reply is still kept for the next call.
            for (Cookie c : Cookie.parseAll(url, response.headers())) {
                // A new cookie replaces any stored one with the same name, domain and path.
                // Expired ones stay in the list but are filtered out when sending.
                cookies.removeIf(o -> o.name().equals(c.name()) && o.domain().equals(c.domain()) && o.path().equals(c.path()));
                cookies.add(c);
            }
            if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code() + " " + request.url());
            java.util.Date date = response.headers().getDate("Date");
            // serverTimeOffset is server time minus local time in ms. A Date header 90 s ahead of
            // the device clock gives 90000, at one-second precision.
            if (date != null) SettingService.serverTimeOffset = date.getTime() - System.currentTimeMillis();
            // The body is read fully before try-with-resources closes the response.
            return response.body().bytes();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(byte[] body, Type type) {
        // BitmapFactory returns null for bytes it cannot decode.
        if (type == Bitmap.class) return (T) BitmapFactory.decodeByteArray(body, 0, body.length);
        String text = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        // String.class returns the UTF-8 text as is. Any other type goes through Gson, so a
        // ResponseModel type yields a model for validateResponse.
        return type == String.class ? (T) text : (T) GsonUtil.getGson().fromJson(text, type);
    }

    /** HS256 token naming the current user, signed with the key the server shares. */
    private static String buildJwt() throws Exception {
        Map<String, Object> claims = new HashMap<>();
        claims.put("uid", UserManager.getUserId());
        // iat is in seconds, not milliseconds.
        claims.put("iat", System.currentTimeMillis() / 1000);
        // URL-safe, unpadded, single-line Base64, as the JWT compact form uses.
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String unsigned = Base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes("UTF-8"), flags) + "."
                + Base64.encodeToString(GsonUtil.getGson().toJson(claims).getBytes("UTF-8"), flags);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(LZ77.k3().getBytes("UTF-8"), "HmacSHA256"));
        // The signature is HMAC-SHA256 over "header.claims" exactly as sent.
        return unsigned + "." + Base64.encodeToString(mac.doFinal(unsigned.getBytes("UTF-8")), flags);
    }
}
