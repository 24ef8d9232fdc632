/*
 * Keeps the server's key-to-value app configuration in a volatile map that readers use without
 * locking, and mirrors it as JSON in the private "server_config" preferences. init loads the
 * stored copy into memory. sync replaces both the map and the stored copy with a fresh fetch; on
 * failure it only logs and keeps the current one. JSON-valued keys are decoded with Gson on each
 * call, not cached.
 */
package app.api;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.SocialConfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app configuration the server sends (GetAppConfigs): a map of keys to values, some of them JSON
 * objects. Cached in memory and in SharedPreferences so a start without network keeps the last one.
 */
public class ServerConfigUtil {

    /**
     * The map is replaced whole and never modified, so a reader sees either the old map or the new
     * one.
     */
    private static volatile Map<String, String> configs = new HashMap<>();

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences("server_config", Context.MODE_PRIVATE);
    }

    public static String getCachedConfig() {
        return prefs().getString("configs", "");
    }

    public static void init() {
        String json = getCachedConfig();
        if (StringUtil.isNotEmpty(json))
            configs = GsonUtil.getGson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }

    public static void sync() {
        try {
            Map<String, String> fresh = new ReaderWebApi().getAppConfigs();
            configs = fresh;
            // apply writes asynchronously; the in-memory map is already updated at this point.
            prefs().edit().putString("configs", GsonUtil.getGson().toJson(fresh)).apply();
        } catch (Exception e) {
            LogUtil.e("ServerConfigUtil", "sync failed", e);
        }
    }

    public static String get(String key, String def) {
        String v = configs.get(key);
        // Empty values count as missing and return def.
        return StringUtil.isEmpty(v) ? def : v;
    }

    public static SocialConfig getSocialConfig() {
        // With no "socialConfig" entry, Gson receives null and returns null.
        return GsonUtil.getGson().fromJson(get("socialConfig", null), SocialConfig.class);
    }

    public static RespURLInfo getUrlInfo() {
        return GsonUtil.getGson().fromJson(get("urlInfo", null), RespURLInfo.class);
    }
}
