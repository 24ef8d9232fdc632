/*
 * Static store for the logged-in user, VIP and discount data and many app and reader settings, all
 * in one private SharedPreferences file named "user_manager". init must run before any read or
 * write. Getters read through prefs() with a default. Setters go through put(), which picks the
 * typed editor call, stores other objects as Gson JSON and removes the key on null. Several
 * getters are aliases of one key, some values come from ServerConfigUtil or SettingService
 * instead, and notifyProgressSynced posts a shelf refresh event.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.service.SettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.ServerConfigUtil;

/** The logged-in user and the app's saved settings, kept in SharedPreferences. */
public class UserManager {

    /**
     * The only object; getMaxShareCount is the sole instance method, everything else is static.
     */
    private static final UserManager instance = new UserManager();
    /**
     * Set by init and read by prefs(); before init, context is null and prefs() throws.
     */
    private static Context context;

    public static void init(Context c) {
        // Prefers the application context, so the static field does not hold an Activity.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static UserManager getInstance() {
        return instance;
    }

    public int getMaxShareCount() {
        // A server value that is not an integer makes parseInt throw; with no value the default is
        // 3.
        return Integer.parseInt(ServerConfigUtil.get("maxShareCount", "3"));
    }

    static SharedPreferences prefs() {
        return context.getSharedPreferences("user_manager", Context.MODE_PRIVATE);
    }

    private static String str(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * Null removes the key, so a later read returns the getter's default. Boolean, Integer, Long
     * and Float use typed puts. A String is stored as is, and any other object is stored as Gson
     * JSON.
     */
    private static void put(String key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        if (value == null) e.remove(key);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, value instanceof String ? (String) value : GsonUtil.getGson().toJson(value));
        // apply writes in the background, but the in-memory preferences already hold the new value
        // for later reads.
        e.apply();
    }

    /**
     * Returns null when the key is absent; reads back objects that put stored as JSON.
     */
    private static <T> T json(String key, Class<T> type) {
        String s = str(key, null);
        return s == null ? null : GsonUtil.getGson().fromJson(s, type);
    }

    // ---- the current user ----
    public static User getUser() {
        return json("login_user", User.class);
    }

    public static User getLoginUser() {
        return getUser();
    }

    public static User getCurrentUser() {
        return getUser();
    }

    public static String getUserId() {
        User u = getUser();
        // An empty string, not null, when no one is logged in.
        return u == null ? "" : u.getUserID();
    }

    public static void setUser(User user) {
        put("login_user", user);
    }

    public static String getLoginToken() {
        User u = getUser();
        // A temporary user gets null, so only a real login yields a token.
        return u == null || u.isTempUser() ? null : u.getLgaxy();
    }

    public static VipInfo getVipInfo() {
        return json("vip_info", VipInfo.class);
    }

    public static void setVipInfo(VipInfo info) {
        put("vip_info", info);
    }

    public static boolean isVip() {
        VipInfo v = getVipInfo();
        // VIP only while the saved free time is above 0; with no saved info, false.
        return v != null && v.getVipFreeTime() > 0;
    }

    public static RecDiscount getRecDiscount() {
        return json("rec_discount", RecDiscount.class);
    }

    public static void setRecDiscount(RecDiscount d) {
        put("rec_discount", d);
    }

    public static int getBigTagType() {
        return prefs().getInt("big_tag_type", 0);
    }

    public static void setBigTagType(int type) {
        put("big_tag_type", type);
    }

    public static int getHobbyTagId() {
        // Same stored value as getBigTagType.
        return getBigTagType();
    }

    public static boolean isTagTypeSelected() {
        return prefs().getBoolean("tag_type_selected", false);
    }

    public static void setTagTypeSelected(boolean selected, String from) {
        // The from argument is not stored.
        put("tag_type_selected", selected);
    }

    public static String getFavorites(String uid) {
        return str("favorites_" + uid, "");
    }

    public static void setHasFavorites(String uid, boolean has) {
        // Stores "1" or removes the key, so getFavorites returns "1" or "" for that user id.
        put("favorites_" + uid, has ? "1" : null);
    }

    public static String getCustomCategoryFlag(String uid) {
        return str("custom_category_" + uid, "");
    }

    /** The shelf shows reading progress, so it is refreshed. */
    public static void notifyProgressSynced() {
        // Posts to any listener location so the shelf reloads its progress.
        BaseApplication.getDefaultMessageSender().sendEvent(new BaseEvent(Location.any, SettingService.REFRESH_BOOK_SHELF));
    }

    public static void setLogin(boolean login) {
        put("is_login", login);
    }

    // ---- app settings ----
    public static int getAppId() {
        return SettingService.getAppId();
    }

    public static boolean isPushEnabled() {
        // Push defaults to on when never saved.
        return prefs().getBoolean("push_enabled", true);
    }

    public static String getSavedChannel() {
        return str("channel", "");
    }

    public static void saveChannel(String channel) {
        put("channel", channel);
    }

    public static long getInstallTime() {
        return prefs().getLong("install_time", 0);
    }

    public static void saveInstallTime() {
        // Milliseconds since the epoch; getInstallTime returns 0 until this runs.
        put("install_time", System.currentTimeMillis());
    }

    public static void setSmsSdkInitError(String error) {
        put("sms_sdk_init_error", error);
    }

    public static void saveDeviceUploadMark(String mark) {
        put("device_upload_mark", mark);
    }

    public static UmengAllConfig getConfig() {
        // The server JSON defaults to "{}"; a null parse result is replaced by a new empty config,
        // so callers never get null.
        UmengAllConfig c = GsonUtil.getGson().fromJson(ServerConfigUtil.get("umengAllConfig", "{}"), UmengAllConfig.class);
        return c == null ? new UmengAllConfig() : c;
    }

    public static UmengAllConfig getUmengAllConfig() {
        return getConfig();
    }

    public static boolean isFromWidget() {
        return prefs().getBoolean("from_widget", false);
    }

    public static void setFromWidget(boolean from) {
        put("from_widget", from);
    }

    public static boolean isUpdateIgnored() {
        return prefs().getBoolean("update_ignored", false);
    }

    public static void setUpdateIgnored(boolean ignored) {
        put("update_ignored", ignored);
    }

    public static float getLatestVersion() {
        return prefs().getFloat("latest_version", 0f);
    }

    public static void saveLatestVersion(float version) {
        put("latest_version", version);
    }

    public static int getSavedVersionCode() {
        return prefs().getInt("version_code", 0);
    }

    public static void saveVersionCode(int code) {
        put("version_code", code);
    }

    public static String getRedPointDate(String tabId) {
        return str("red_point_" + tabId, "");
    }

    public static void saveRedPointDate(String tabId) {
        // Stores today in yyyyMMdd form under a per-tab key; getRedPointDate returns "" until
        // saved.
        put("red_point_" + tabId, DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd"));
    }

    public static long getShelfSyncTime() {
        return prefs().getLong("shelf_sync_time", 0);
    }

    public static void saveShelfSyncTime() {
        put("shelf_sync_time", System.currentTimeMillis());
    }

    public static long getReadLogSyncTime() {
        return prefs().getLong("read_log_sync_time", 0);
    }

    public static void saveReadLogSyncTime() {
        put("read_log_sync_time", System.currentTimeMillis());
    }

    public static String getTabRefreshDate() {
        return str("tab_refresh_date", "");
    }

    public static String getNewUserGiftState(String uid) {
        return str("new_user_gift_" + uid, "");
    }

    public static void setNewUserGiftState(String uid, String state) {
        put("new_user_gift_" + uid, state);
    }

    public static void setNewUserDialogShown(String uid, boolean shown) {
        put("new_user_dialog_" + uid, shown);
    }

    public static void setReadTimeExchangeShown(boolean shown) {
        put("read_time_exchange_shown", shown);
    }

    public static void markEntranceAnimated() {
        put("entrance_animated", true);
    }

    public static boolean isBookShelfLoaded() {
        return prefs().getBoolean("book_shelf_loaded", false);
    }

    public static void setBookShelfLoaded() {
        put("book_shelf_loaded", true);
    }

    public static int getPermissionRequestCount() {
        return prefs().getInt("permission_request_count", 0);
    }

    public static void increasePermissionRequestCount() {
        // Reads the count and stores one more, so 0 becomes 1.
        put("permission_request_count", getPermissionRequestCount() + 1);
    }

    public static boolean isAppRunning() {
        return prefs().getBoolean("app_running", false);
    }

    public static void setAppRunning(boolean running) {
        put("app_running", running);
    }

    public static boolean isMainStarted() {
        // Same flag as isAppRunning.
        return isAppRunning();
    }

    // ---- reader settings ----
    /** Alpha of the dimming panel over the page, 0..0.5; 0 (undimmed) until the brightness bar is moved. */
    public static float getPageAlpha() {
        // Read back as a float; a missing key gives 0.
        return prefs().getFloat("page_alpha", 0f);
    }

    public static void saveScreenAlpha(float alpha) {
        put("page_alpha", alpha);
    }

    public static void saveMenuAlpha(float alpha) {
        // Writes the same key as saveScreenAlpha.
        saveScreenAlpha(alpha);
    }

    public static int getTtsSpeed() {
        return prefs().getInt("tts_speed", 50);
    }

    public static void saveTtsSpeed(int speed) {
        put("tts_speed", speed);
    }

    public static String getDefaultSpeaker() {
        return str("default_speaker", "xiaoyan");
    }

    public static void setDefaultSpeaker(String speaker) {
        put("default_speaker", speaker);
    }

    public static List<String> getUsedSpeakers() {
        String s = str("used_speakers", "");
        // Stored as one comma-joined string. "" gives an empty list, and "a,b" gives [a, b] in a
        // new modifiable list.
        return s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    public static void addUsedSpeaker(String speaker) {
        List<String> list = getUsedSpeakers();
        // Duplicates are skipped. With "a,b" stored, adding a keeps "a,b" and adding c stores
        // "a,b,c".
        if (!list.contains(speaker)) list.add(speaker);
        put("used_speakers", String.join(",", list));
    }

    public static Map<String, String> toMap(List<String> names) {
        Map<String, String> map = new LinkedHashMap<>();
        // Each name maps to itself in insertion order; a repeated name keeps its first position.
        for (String n : names) map.put(n, n);
        return map;
    }

    public static boolean isEyeModeEnabled() {
        return prefs().getBoolean("eye_mode", false);
    }

    public static void setEyeModeEnabled(boolean enabled) {
        put("eye_mode", enabled);
    }

    public static boolean shouldShowVipAdvert() {
        // True once setAdvertTipsShown has run, until clearAdvertState removes the key.
        return prefs().getBoolean("advert_tips_shown", false);
    }

    public static void setAdvertTipsShown() {
        put("advert_tips_shown", true);
    }

    public static void clearAdvertState() {
        // Null removes the key, so the flag reads false again.
        put("advert_tips_shown", null);
    }
}
