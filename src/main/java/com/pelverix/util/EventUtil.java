/*
 * Sends analytics events through MobclickAgent.onEventValue with a parameter map and a value of 0.
 * Device questions are answered from the SDK level, manufacturer and channel name. The many
 * onEvent, track and report variants all end in the three-argument onEvent, the context-free ones
 * using the application instance. A label becomes a single label entry in the map. Status bar
 * helpers set a window's bar color and light-icon flag.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Analytics events (sent to the analytics SDK) and the device and channel flags the screens ask. */
public class EventUtil {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        // A null map is replaced with an empty one, so callers may leave out parameters.
        MobclickAgent.onEventValue(context, eventId, params == null ? new HashMap<String, String>() : params, 0);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    /**
     * For example, onEvent("open", "x") sends event open with params {label=x}.
     */
    public static void onEvent(String eventId, String label) {
        Map<String, String> params = new HashMap<>();
        params.put("label", label);
        onEvent(SupperApplication.getInstance(), eventId, params);
    }

    public static void onEvent(String eventId) {
        onEvent(SupperApplication.getInstance(), eventId, null);
    }

    public static void onEventMap(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void onEventLabel(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void onEventSimple(String eventId) {
        onEvent(eventId);
    }

    public static void trackEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void reportEvent(String eventId, String detail) {
        onEvent(eventId, detail);
    }

    public static String getBookLabel(Book book) {
        // For example, a book titled A with id 7 gives "_A_7", while a null book gives an empty
        // string.
        return book == null ? "" : "_" + book.getBookTitle() + "_" + book.getBookID();
    }

    public static boolean isStatusBarColorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isImmersiveEnabled() {
        return isStatusBarColorSupported();
    }

    public static boolean isRippleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getStatusBarColor(boolean followSkin) {
        // With followSkin false the bar is black whatever the skin.
        return followSkin ? SkinUtil.getSkinColor() : Color.BLACK;
    }

    public static void setStatusBarColor(Window window, int color) {
        // Window.setStatusBarColor exists from API 21, the level isStatusBarColorSupported checks.
        window.setStatusBarColor(color);
    }

    /** Mode 1 draws dark status bar icons (for light bars), 0 light ones. */
    public static void setStatusBarMode(Window window, int mode) {
        View decor = window.getDecorView();
        // Other visibility flags are kept; mode 1 sets only the light-status-bar bit and any other
        // mode clears it.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(mode == 1 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int getWbStatusBarColor() {
        return Color.parseColor("#1C232C");
    }

    public static int getGrainStatusBarColor() {
        return Color.parseColor("#A67C52");
    }

    public static int getOrangeStatusBarColor() {
        return Color.parseColor("#FF8A00");
    }

    public static boolean isHuaweiDevice() {
        // The match ignores case, so HUAWEI and Huawei both count.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHwChannel() {
        // A case-sensitive substring test, so a channel such as huawei_store matches but HUAWEI
        // doesn't, and no channel gives false.
        return SupperApplication.getChannelName() != null && SupperApplication.getChannelName().contains("huawei");
    }

    /** The flow-recommend tab and the pay proxy come with the Huawei channel build only. */
    public static boolean isFlowRecommendEnabled() {
        return isHwChannel();
    }

    public static boolean isPayProxyChannel() {
        return isHwChannel();
    }
}
