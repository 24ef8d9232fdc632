package com.pelverix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.MessageSendListener;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.ProgressDao;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.UserManager;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import app.api.ServerConfigUtil;

/**
 * The app's settings: the server configuration, the device's identity, and the event and message
 * codes the screens exchange. Started with the application; its work is in the statics.
 */
public class SettingService extends Service {

    /**
     * Several names share one value, for example EVENT_PUSH_LAND equals EVENT_HANDLE_LAND (1002).
     * A handler cannot tell such aliases apart, and one switch cannot list both as cases.
     */
    public static final int EVENT_HANDLE_LAND = 1002, EVENT_PUSH_LAND = EVENT_HANDLE_LAND, REFRESH_BOOK_SHELF = 1003,
            SKIN_CHANGED = 1004, EVENT_SKIN_CHANGED = SKIN_CHANGED, ACTION_THEME_CHANGED = SKIN_CHANGED,
            EVENT_THEME_CHANGED = SKIN_CHANGED, EVENT_SYNC = 1005, EVENT_ENTRANCE_ANIMATION = 1006,
            EVENT_READ_TIME_EXCHANGE = 1007, EVENT_CHECK_ACCOUNT = 1008, EVENT_LOGIN = 1009,
            EVENT_LOGIN_WITH_UID = 1010, EVENT_SWITCH_TAB = 1011, EVENT_USER_CENTER = 1012, EVENT_ORDER = 1013,
            EVENT_QUIET = 1014, EVENT_RECHARGE_SUCCESS = 1015, EVENT_CLOSE_READER = 1016,
            EVENT_READER_STYLE_CHANGED = 1017, EVENT_USER_LOGIN = 1018, EVENT_PAY_CANCEL = 1019,
            EVENT_VIP_PAY_SUCCESS = 1020, VIP_PAY_EVENT = EVENT_VIP_PAY_SUCCESS, EVENT_CUSTOM_CATEGORY_CHANGED = 1021;

    /**
     * These are aliases as well: MSG_HIDE_LOADING and MSG_LOADING_TIMEOUT are both 2004, so one
     * message code covers both.
     */
    public static final int MSG_CHECK_BACKUP = 2001, MSG_APPLY_SETTINGS = 2002, MSG_UPDATE_PROGRESS = 2003,
            WHAT_CLOSE_DIALOG = 2004, MSG_HIDE_LOADING = WHAT_CLOSE_DIALOG, MSG_LOADING_TIMEOUT = WHAT_CLOSE_DIALOG,
            WHAT_UPDATE_TIMER = 2005, MSG_TIMER_TICK = WHAT_UPDATE_TIMER, WHAT_TIMER_END = 2006,
            MSG_TIMER_FINISHED = WHAT_TIMER_END, WHAT_SHOW_CHAPTER_TIP = 2007, WHAT_HIDE_CHAPTER_TIP = 2008,
            WHAT_UPDATE_CLOCK = 2009, WHAT_CHECK_TTS_SERVICE = 2010, WHAT_PLAY_AUDIO = 2011;

    /**
     * The set is copy-on-write, so the loop in refreshSettings can run while screens register or
     * unregister.
     */
    private static final Set<MessageSendListener> listeners = new CopyOnWriteArraySet<>();
    /** Server clock minus the local clock, from the last reply's Date header. */
    public static volatile long serverTimeOffset;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static Context app() {
        return SupperApplication.getInstance();
    }

    public static String getCachedConfig() {
        return ServerConfigUtil.getCachedConfig();
    }

    public static void loadConfig() {
        ServerConfigUtil.sync();
    }

    /** Reloads the server settings for a user who just logged in, then tells the sender and listeners. */
    public static void refreshSettings(final MessageSendListener sender, final String userId, String password) {
        // The sender stays registered after this refresh until unregister removes it.
        listeners.add(sender);
        new Thread(() -> {
            loadConfig();
            UserLoginTask.refreshUserData(userId);
            // EVENT_SYNC goes to every registered listener, not only the sender, and only after
            // the config and user data have reloaded.
            for (MessageSendListener l : listeners) l.sendEvent(new BaseEvent(Location.any, EVENT_SYNC));
        }).start();
    }

    public static void unregister(MessageSendListener listener) {
        listeners.remove(listener);
    }

    public static int getAppId() {
        try {
            // Missing meta-data or a missing APP_ID gives 0. A null metaData throws here, and the
            // exception is caught.
            return app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("APP_ID", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A random id made once per install and kept. */
    public static synchronized String getIdfa() {
        android.content.SharedPreferences p = app().getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = p.getString("idfa", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the in-memory preferences already hold the id
            // for the next call.
            p.edit().putString("idfa", id).apply();
        }
        return id;
    }

    public static String getImei() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null: an absent id becomes an empty string.
        return id == null ? "" : id;
    }

    /** The subscriber id needs a privileged permission since Android 10, so none is sent. */
    public static String getImsi() {
        return "";
    }

    /** Android hides the MAC address from apps and reports this constant instead. */
    public static String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode() {
        try {
            // getLongVersionCode needs API 28. The long is cut to an int, and any failure gives 0.
            return (int) app().getPackageManager().getPackageInfo(app().getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /** What the last device upload was made for: it is redone when the version or push switch changes. */
    public static String getDeviceUploadMark() {
        // Example: version code 120 with push on gives "120_true".
        return getVersionCode() + "_" + UserManager.isPushEnabled();
    }

    public static long getServerTime() {
        // Example: a local clock of 1000 and an offset of 5000 give 6000. An offset of 0 means the
        // local clock is used as is.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static void saveReaderStyle(ReaderStyle style, Context context) {
        // The context is not used; the style goes straight to the database.
        new ProgressDao().saveReaderStyle(style);
    }
}
