/*
 * Bootstraps the application process and holds process-wide static state that the rest of the app
 * reads through static getters. Startup runs in a fixed order: attachBaseContext sets up
 * UserManager, the plugin framework and MultiDex, then onCreate publishes the instance, loads an
 * optional channel provider and registers push. Only in the main process does it go on to
 * configure sharing, analytics, paths, background threads, screen metrics and services. Screen
 * size, navigation-bar state, channel name and several managers are computed lazily on first
 * request and cached in static fields, with screenLock guarding the screen values and the channel
 * provider. Push registration success feeds a background device-token upload, and notification
 * clicks are turned into queued landing models for MainActivity.
 */
package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;

import cn.smssdk.SMSSDK;

import com.appannie.tbird.TweetyBirdService;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.model.AppContast;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.NotifyChildCustom;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppInitializer;
import com.pelverix.util.ChannelResolver;
import com.pelverix.util.EventUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.SettingsFlags;
import com.pelverix.util.UserManager;
import com.pelverix.widget.jf.LayoutInflaterFactory;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import app.api.ReaderWebApi;
import app.api.ServerConfigUtil;
import skin.ServiceLocator;
import runtime.ChannelProvider;

/**
 * Must be the Application class so that attachBaseContext, onCreate and getSystemService run for
 * the whole process; getInstance() returns null until onCreate has run.
 */
public class SupperApplication extends BaseApplication {

    /**
     * Layout defaults in pixels, used until initScreenMetrics replaces them with values scaled to
     * the device.
     */
    private static int coverWidth = 36;
    private static int smallPadding = 30;
    private static int minMargin = 30;

    /**
     * Zero means the size has not been measured yet; the getters use that to trigger
     * initScreenSize.
     */
    private static volatile int screenWidth = 0;
    private static volatile int screenHeight = 0;

    private static volatile int navigationBarHeight = 0;

    public static int getCoverWidth() {
        return coverWidth;
    }

    public static int getSmallPadding() {
        return smallPadding;
    }

    public static int getMinMargin() {
        return minMargin;
    }

    /**
     * runTimeConfig shares screenLock with the screen fields, so reads and writes of the provider
     * wait on any screen measurement in progress.
     */
    public static ChannelProvider getRunTimeConfig() {
        synchronized (screenLock) {
            return runTimeConfig;
        }
    }

    public static void setRunTimeConfig(ChannelProvider runTimeConfig) {
        synchronized (screenLock) {
            SupperApplication.runTimeConfig = runTimeConfig;
        }
    }

    /**
     * Optional channel source loaded by initRunTimeConfig; it stays null when the package name
     * matches or the implementation class cannot be loaded, and resolveChannel then skips it.
     */
    private static volatile ChannelProvider runTimeConfig;

    /**
     * App默认渠道
     */
    private static String defaultChannel = "aireader_qq";

    private static final String logTag = SupperApplication.class.getSimpleName();

    /**
     * Measures the screen lazily on the first call and caches the result; the value may include
     * the navigation-bar area, as described in initScreenSize.
     */
    public static int getScreenWidth() {
        synchronized (screenLock) {
            if (screenWidth <= 0) {
                initScreenSize(getInstance());
            }
            return screenWidth;
        }
    }

    /**
     * Static initialisers run before any static method is called, so this lock exists before the
     * getters above use it even though it is declared below them.
     */
    private static final Object screenLock = new Object();

    public static int getScreenHeight() {
        synchronized (screenLock) {
            if (screenHeight <= 0) {
                initScreenSize(getInstance());
            }
            return screenHeight;
        }
    }

    /**
     * Returns 0 until initScreenSize has run at least once, because only that method sets the
     * field and no lazy measurement happens here.
     */
    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * Three-state cache: 0 not checked yet, 1 has a navigation bar, -1 has none.
     */
    private static final AtomicInteger navBarState = new AtomicInteger(0);

    /**
     * The first call queries ScreenUtil and stores the answer; later calls only read the cached
     * state, so the result is fixed for the life of the process.
     */
    public static boolean hasNavigationBar() {
        if (navBarState.get() == 0) {
            boolean hasFlag = ScreenUtil.hasNavBar(getInstance());
            navBarState.set(hasFlag ? 1 : -1);
        }
        return navBarState.get() == 1;
    }

    /**
     * Computes width and full physical height under screenLock, so callers never see a new width
     * paired with an old height.
     */
    public static void initScreenSize(Context context) {
        synchronized (screenLock) {
            Display display = ScreenUtil.getDisplay(context);
            screenWidth = display.getWidth();

            // getHeight serves as the fallback height and is kept if the reflective calls below
            // throw.
            int h = display.getHeight();
            // On API 14 to 16, the hidden getRawHeight reports the height including the
            // virtual-key area. From API 17 on, getRealSize gives the full size. Below 14, only
            // getHeight is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//API 14到16，通过getRawHeight获取高度
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    h = (Integer) mGetRawH.invoke(display); //获取包含虚拟按键真实高度
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Point mRealSizePoint = new Point();
                    Method mGetRealSizeMethod = Display.class.getMethod("getRealSize", Point.class);
                    mGetRealSizeMethod.setAccessible(true);
                    mGetRealSizeMethod.invoke(display, mRealSizePoint);
                    h = mRealSizePoint.y;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The navigation-bar height is written before screenHeight, so once a getter sees a
            // positive height, this value has also been refreshed.
            navigationBarHeight = ScreenUtil.getNavigationBarHeight(context);
            screenHeight = h;
        }
    }

    public static boolean isPromoEnabled(Context context) {
        return false;
    }

    private static String cachedName = "";

    /**
     * Stores the name lowercased, so every later comparison and the SDK configuration use one
     * casing.
     */
    public static void setChannelName(String name) {
        channelName = StringUtil.toLowerCase(name);
    }


    public static SupperApplication getInstance() {
        return instance;
    }

    /**
     * Initialises the SMS SDK once. On failure the flag stays false, so a later call retries, and
     * UserManager records "1" as the init-error marker each time it fails.
     */
    public static void initSmsSdk(Context context) {
        if (sdkInitialized == false) {
            try {
                String shareAppKey = "YOUR_SMSSDK_APP_KEY";
                String shareAppSecret = "YOUR_SMSSDK_APP_SECRET";
                SMSSDK.initSDK(context, shareAppKey, shareAppSecret);
                sdkInitialized = true;
            } catch (Throwable e) {
                sdkInitialized = false;

                LogUtil.e(logTag, "ShareSDK Init Exception:", e);
                UserManager.setSmsSdkInitError("1");
            }
        }
    }

    /**
     * Runs ServerConfigUtil.init off the main thread. It is started from initThirdPartySdks
     * alongside SettingsSyncThread, and the two run independently of each other.
     */
    public static class BackgroundInitThread extends Thread {

        @Override
        public void run() {
            ServerConfigUtil.init();
        }
    }

    /**
     * Copies the persisted login flag into UserManager, then syncs server config. The sync still
     * runs if reading the flag throws, because the try covers only the first two statements.
     */
    public static class SettingsSyncThread extends Thread {

        @Override
        public void run() {
            try {
                boolean isLogin = SettingsFlags.isLogin();
                UserManager.setLogin(isLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ServerConfigUtil.sync();
        }
    }

    private static String channelName = null;


    /**
     * The first call with no name set resolves it through resolveChannel, which needs
     * getInstance() to be non-null, so this must not be called before onCreate assigns instance.
     */
    public static String getChannelName() {
        if (StringUtil.isEmpty(channelName)) {
            resolveChannel(SupperApplication.getInstance());
        }
        return StringUtil.toLowerCase(channelName);
    }

    private static volatile SupperApplication instance = null;

    private static boolean sdkInitialized = false;

    private static volatile AccountManager accountManager = null;

    /**
     * Lazily creates a manager bound to the application instance; initThirdPartySdks also fills
     * this field eagerly in the main process.
     */
    public static AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = AccountManager.get(instance);
        }
        return accountManager;
    }

    /**
     * Separate from AppContast.isDebugModel(); only setDebugMode changes it.
     */
    private static boolean debugMode = false;

    /**
     * 计数器
     */
    public final static AtomicInteger counter = new AtomicInteger(0);

    private AccountManager appAccountManager = null;

    /**
     * 开启设置服务、任务服务和听书服务
     */
    private void startServices() {
        startService(new Intent(SupperApplication.this, SettingService.class));
        startService(new Intent(SupperApplication.this, TaskService.class));
        startService(new Intent(SupperApplication.this, AudioPlayService.class));
    }

    /**
     * Returns the name of the account found by AccountUtils, or null when none is found or the
     * lookup throws; the instance-level manager is created on first use.
     */
    private String getSystemAccountName() {
        if (appAccountManager == null) {
            appAccountManager = AccountManager.get(SupperApplication.getInstance());
        }
        Account account = null;
        try {
            account = AccountUtils.getAccount(appAccountManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (account != null) return account.name;
        return null;
    }

    /**
     * Returns an empty string rather than null when no user is stored, so callers can concatenate
     * or compare without a null check.
     */
    public static String getLoginUserId() {
        User user = UserManager.getUser();
        if (user != null) {
            return user.getUserID();
        }
        return "";
    }

    public SupperApplication() {
    }

    @Override
    public void onCreate() {
        long startTime=System.currentTimeMillis();
        // The base class runs first, then the plugin framework's onCreate, before any of this
        // app's own setup.
        super.onCreate();

        RePlugin.App.onCreate();
        // Published early because initPush → getChannelName → resolveChannel and getPushAgent all
        // read getInstance().
        instance = this;
        LogUtil.setDebug(AppContast.isDebugModel());

        // Must precede initPush, since channel resolution inside initPush consults the provider
        // loaded here.
        initRunTimeConfig();
        // Runs in every process of the app, unlike the SDK setup below.
        initPush();
        MobclickAgent.setDebugMode(true);
        String processName = getCurrentProcessName(this);
        // Heavy SDK setup is limited to the main process, whose name equals the package name. If
        // the process name cannot be found, it runs anyway so the main process is not missed.
        if (StringUtil.isEmpty(processName) || getPackageName().equalsIgnoreCase(processName)) {
            initThirdPartySdks(this);
        }
        long usedTime=System.currentTimeMillis()-startTime;
        LogUtil.d(logTag,"usedTime="+usedTime);
    }

    public static final Object globalLock = new Object();

    /**
     * Picks the channel in priority order: a saved channel, then the runtime provider, then
     * (outside debug builds only) ChannelResolver and the manifest meta-data, then UMENG_CHANNEL
     * meta-data in any build, then defaultChannel. The winner is saved, so later launches reuse
     * the first choice even if its sources change. Any exception leaves channelName as it was.
     */
    private static void resolveChannel(Context context) {
        try {
            String channel = UserManager.getSavedChannel();
            if (StringUtil.isNotEmpty(channel)) {
                setChannelName(StringUtil.toLowerCase(channel));
            } else {
                if (getRunTimeConfig() != null) {
                    channel = getRunTimeConfig().getChannel(context);
                }

                // In debug builds, ChannelResolver is skipped, but the readMetaData fallback below
                // still reads the same UMENG_CHANNEL key.
                if (!AppContast.isDebugModel()) {
                    if (StringUtil.isEmpty(channel)) {
                        channel = ChannelResolver.getChannel(context);
                    }
                    if (StringUtil.isEmpty(channel)) {
                        channel = readUmengChannel(context);
                    }
                }

                if (StringUtil.isEmpty(channel)) {
                    channel = readMetaData(context, "UMENG_CHANNEL");
                }

                if (StringUtil.isEmpty(channel)) {
                    channel = defaultChannel;
                }
                UserManager.saveChannel(channel);
                setChannelName(StringUtil.toLowerCase(channel));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns null when the package lookup fails, the manifest has no meta-data bundle, or the key
     * is absent.
     */
    private static String readUmengChannel(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        String channel = null;
        if (info != null && info.metaData != null)
            channel = info.metaData.getString("UMENG_CHANNEL");
        return channel;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Called before super.attachBaseContext with the raw base context, so UserManager is ready
        // before any later startup code reads it.
        UserManager.init(base);
        super.attachBaseContext(base);

        // The plugin framework is attached with this application after the base context is set,
        // and MultiDex is installed last in this method, before onCreate loads classes from
        // secondary dex files.
        RePlugin.App.attachBaseContext(this, createRePluginConfig());
        MultiDex.install(this);
    }

    /**
     * Plugins must pass signature verification, and installed plugin files are copied rather than
     * moved.
     */
    protected RePluginConfig createRePluginConfig() {
        RePluginConfig config = new RePluginConfig();
        // 配置是否校验插件签名
        config.setVerifySign(true);
        // 配置安装插件时是否移动文件
        config.setMoveFileWhenInstalling(false);
        return config;
    }

    /**
     * Matches this process id against the running-process list. Returns null if the list has no
     * match or the query throws, and onCreate treats that as the main process.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected boolean isRecordErrLog() {
        return true;
    }

    /**
     * Attaches LayoutInflaterFactory to the application-level inflater only when it has no
     * factory. Android allows setFactory only once per inflater and throws otherwise, so the null
     * check avoids that. Any exception falls through to the plain service lookup.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        try {
            if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
                LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
                if (inflater != null) {
                    if (inflater.getFactory() == null) {
                        inflater.setFactory(new LayoutInflaterFactory());
                    }
                }
                return inflater;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getSystemService(name);
    }


    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        SupperApplication.debugMode = debugMode;
    }

    /**
     * Created lazily by getPushAgent.
     */
    private static volatile PushAgent pushAgent = null;

    /**
     * Handles taps on push notifications that carry a custom action. The custom JSON is parsed
     * into a landing model, tagged with push source data, queued on MainActivity and recorded as a
     * view statistic. Then either an already visible MainActivity is told through an event, or
     * MainActivity is started with a clear-top intent.
     */
    private static volatile UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage uMessage) {
            String customStr = uMessage.custom;
            MsgLandModel land = null;
            // With an empty payload nothing is parsed, land stays null and only the error log
            // below runs.
            if (StringUtil.isNotEmpty(customStr)) {
                try {
                    NotifyChildCustom customModel = GsonUtil.getGson().fromJson(customStr, NotifyChildCustom.class);
                    // If getLand returns null, the later land.setTempIntentData call throws, the
                    // catch swallows it, and the log after the try runs.
                    land = customModel.getLand();
                    Map<String, String> tempIntentData = new HashMap<>();
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", uMessage.title);
                    params.put("text", uMessage.text);

                    String messageId=uMessage.message_id;
                    String msgId=uMessage.msg_id;
                    // Both ids are reduced to a single "id" key when they match ignoring case,
                    // e.g. msg_id "a1" and message_id "A1" give {"id":"a1"}. Otherwise both are
                    // kept under their own keys.
                    if(StringUtil.isNotEmpty(msgId)&&msgId.equalsIgnoreCase(messageId)){
                        params.put("id", msgId);
                    }else{
                        params.put("msg_id",msgId);
                        params.put("message_id", messageId);
                    }
                    params.put("land", land);
                    String fromUrlParams = GsonUtil.getGson().toJson(params);
                    tempIntentData.put("_s_from_m_address_e_", StatPageType.tui_song.name());
                    tempIntentData.put("KEY_FROM_URL_PARAMS", fromUrlParams);
                    // The landing carries the serialized params and a push-page marker so
                    // MainActivity can attribute the visit when it processes the queued model.
                    land.setTempIntentData(tempIntentData);
                    land.setFrom(1);
                    land.setSf(SF.create("001"));
                    // The model is queued before the event or intent below, so MainActivity finds
                    // it when it reacts.
                    MainActivity.enqueueLandModel(land);

                    StatRecord record = StatRecord.getNewInstance();
                    record.setPage(StatPageType.tui_song.name());
                    record.setParentPage(null);
                    record.setPageParams(fromUrlParams);
                    record.setAction(StatActionType.view.name());
                    record.setTarget(StatPageType.page_self.name());
                    SFHelper.addToDB(record);

                    // A visible MainActivity gets an in-process event instead of being relaunched.
                    // Otherwise a clear-top intent brings it to the front with the raw custom
                    // payload attached.
                    if (MainActivity.isVisible()) {
                        BaseEvent baseEvent = new BaseEvent(BaseActivity.findLocation(MainActivity.class), SettingService.EVENT_PUSH_LAND);
                        getDefaultMessageSender().sendEvent(baseEvent);
                    } else {
                        Intent intent = MainActivity.getClearTopIntent(SupperApplication.getInstance());
                        intent.putExtra("_s_from_m_address_e_", StatPageType.tui_song.name());
                        SupperActivity.putFromUrlParams(intent, customStr);
                        SupperApplication.getInstance().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (land == null) {
                LogUtil.e(logTag, "customStr=" + customStr);
            }
        }
    };

    /**
     * Logs the message id of every incoming custom and notification message, then leaves display
     * and handling to the default push handler behaviour.
     */
    private static volatile UmengMessageHandler messageHandler = new UmengMessageHandler() {

        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            String mId = msg != null ? msg.msg_id : "msg is empty";
            LogUtil.e(logTag, "dealWithCustomMessage(),custom_msg=" + mId);
            super.dealWithCustomMessage(context, msg);
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage msg) {
            String mId = msg != null ? msg.msg_id : "msg is empty";
            LogUtil.e(logTag, "dealWithNotificationMessage(),custom_msg=" + mId);
            super.dealWithNotificationMessage(context, msg);
        }
    };

    /**
     * Main-process-only setup. resolveChannel runs before MobclickAgent.startWithConfigure because
     * the analytics config takes getChannelName(). initScreenMetrics runs before startServices,
     * and the background threads start in the middle of the sequence and run in parallel with the
     * rest.
     */
    private void initThirdPartySdks(Context context) {
        try {
            TweetyBirdService.start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appId = ShareHelper.getWeixinAppId();
        String secret = ShareHelper.getWeixinSecret();
        PlatformConfig.setWeixin(appId, secret);

        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");

//分享设置配置类
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        config.isOpenShareEditActivity(false);
        config.setSinaAuthType(1);
        Config.isJumptoAppStore = true;
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // The key comes from the UMENG_APPKEY manifest entry, falling back to a built-in value,
        // and the same key configures both sharing and analytics below.
        String appKey = getUmengAppKey();
        UMShareAPI.init(this, appKey);
        UMShareAPI.get(this);

        FilePathManager.init();

        try {
            accountManager = AccountManager.get(this);
            ServiceLocator.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes Arrays/Collections sorting fall back to the legacy merge sort, which does not
        // throw on inconsistent comparators as the newer sort does.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");//使用旧版归并排序，避免“Comparison method violates its general contract!”异常

        UserManager.init(context);

        // The install time is written only when none is stored (value 0 or less), so it keeps the
        // first launch's time.
        if (UserManager.getInstallTime() <= 0) {
            UserManager.saveInstallTime();
        }
        // The handler is bound to the main looper, so toasts can be requested from any thread.
        ToastUtil.init(new Handler(Looper.getMainLooper()));

        resolveChannel(this);

        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, appKey, getChannelName()));

        // Kept in separate try blocks so prepareDirs is still attempted when PathUtil.init throws.
        try {
            PathUtil.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PathUtil.prepareDirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BackgroundInitThread backgroundInitThread = new BackgroundInitThread();
        backgroundInitThread.start();
        SettingsSyncThread settingsSyncThread = new SettingsSyncThread();
        settingsSyncThread.start();
        // Reads getScreenWidth, which measures the screen on first use if nothing has done so yet.
        initScreenMetrics();
        startServices();

        // AppInitializer.init runs on its own thread; nothing here waits for it before startup
        // continues.
        new ContextInitThread(this).start();
        initHwPush();
    }

    public static class ContextInitThread extends Thread {
        private Context context = null;

        public ContextInitThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            AppInitializer.init(context);
        }
    }

    /**
     * The catch covers readMetaData throwing, and the literal fallback covers a missing or empty
     * entry, so the result is never empty.
     */
    private String getUmengAppKey() {
        String appKey = null;
        try {
            appKey = readMetaData(this, "UMENG_APPKEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(appKey))
            appKey = "YOUR_UMENG_APPKEY";
        return appKey;
    }

    /**
     * Returns the manifest meta-data string for key, or null when the package lookup fails, there
     * is no meta-data bundle, or the key is absent.
     */
    public static String readMetaData(Context context, String key) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        String v = null;
        if (info != null && info.metaData != null) v = info.metaData.getString(key);
        return v;
    }

    /**
     * Skipped when the package name equals the base package or a provider is already set.
     * Otherwise the provider is created reflectively, and if the class is not on the classpath the
     * exception is caught and no provider is set.
     */
    private void initRunTimeConfig() {
        if ("com.pelverix".equalsIgnoreCase(getPackageName())) {
            return;
        }
        if (getRunTimeConfig() != null) {
            return;
        }
        try {
            Class typeClass = Class.forName("com.sxyj.pack.RunTimeConfigImpl");
            if (typeClass != null) {
                SupperApplication.setRunTimeConfig(((ChannelProvider) typeClass.newInstance()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales layout sizes to the device. Cover width is proportional to a 720-pixel-wide design,
     * e.g. 1080 px gives 1080*36/720 = 54. smallPadding is 20 dp, e.g. 60 px at density 3.0.
     * minMargin is 30 dp, but never below 30 px. On any exception the earlier values remain.
     */
    private void initScreenMetrics() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = getScreenWidth();
            coverWidth = (int) (w * 36 / 720f);
            smallPadding = (int) (dm.density * 20);
            minMargin = ScreenUtil.dip2px(this, 30);
            if (minMargin < 30) {
                minMargin = 30;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the agent from the application instance on first use, so the instance must already
     * be set.
     */
    public static PushAgent getPushAgent() {
        if (pushAgent == null) {
            pushAgent = PushAgent.getInstance(SupperApplication.getInstance());
        }
        return pushAgent;
    }

    /**
     * Falls back to a fixed name when no application instance exists yet; otherwise reads the
     * act_name string resource.
     */
    public static String getAppName() {
        Context context = getInstance();
        if (context == null) return "墨香免费小说";
        return context.getResources().getString(R.string.act_name);
    }

    /**
     * Only when EventUtil.isHuaweiDevice() is true, calls the static no-argument initHw method by
     * reflection; if the class or method is absent, the exception is caught and nothing happens.
     */
    private void initHwPush() {
        if (EventUtil.isHuaweiDevice()) {
            try {
                Class typeClass = Class.forName("com.hw.HwConstant");
                Method initHwMethod = typeClass.getDeclaredMethod("initHw");
                initHwMethod.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the message channel before registering, so the resolved channel is attached to this
     * registration. A successful registration starts a background device-token upload.
     */
    private void initPush() {
        PushAgent pushAgent = getPushAgent();
        String channel = getChannelName();
        pushAgent.setMessageChannel(channel);
        LogUtil.e(logTag, "appKey=" + pushAgent.getMessageAppkey() + ",channel=" + pushAgent.getMessageChannel());
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String device_token) {
                LogUtil.e(logTag, "device_token=" + device_token);
                uploadDeviceInfo();
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e(logTag, "onFailure(),s=" + s + ",s1=" + s1);
            }
        });
        boolean isDebug = AppContast.isDebugModel();
        pushAgent.setDebugMode(isDebug);
        // Push debugging and push checks follow the debug build flag.
        pushAgent.setPushCheck(isDebug);
        pushAgent.setResourcePackageName("com.pelverix");
        pushAgent.setNotificationPlaySound(1);
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        pushAgent.setMessageHandler(messageHandler);
        // No-disturb window from 22:00 to 08:00, given as start hour/minute and end hour/minute.
        pushAgent.setNoDisturbMode(22, 0, 8, 0);
        // Tags the device with its app id, e.g. app id 9 gives the tag "TAG_9".
        final String tag = "TAG_" + UserManager.getAppId();
        pushAgent.getTagManager().update(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {
            }
        }, tag);

        try {
            // Registration above still happens, but push is then turned off when the user setting
            // disables it.
            if (!UserManager.isPushEnabled()) {
                pushAgent.disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(logTag, "友盟推送已禁用");
                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each app id selects its own credential pair for the extra push channel; app ids other
        // than 9, 0, 10 and 24 register none.
        int aid = SettingService.getAppId();
        if (aid == 9) {
            String miId = "YOUR_MI_APP_ID_1";
            String miKey = "YOUR_MI_APP_KEY_1";
            MiPushRegistar.register(this, miId, miKey);
        } else if (aid == 0) {
            String miId = "YOUR_MI_APP_ID_2";
            String miKey = "YOUR_MI_APP_KEY_2";
            MiPushRegistar.register(this, miId, miKey);
        } else if (aid == 10) {
            String miId = "YOUR_MI_APP_ID_3";
            String miKey = "YOUR_MI_APP_KEY_3";
            MiPushRegistar.register(this, miId, miKey);
        } else if (aid == 24) {
            String miId = "YOUR_MI_APP_ID_4";
            String miKey = "YOUR_MI_APP_KEY_4";
            MiPushRegistar.register(this, miId, miKey);
        }
        //注册华为通道
        HuaWeiRegister.register(this);
    }

    /**
     * Serialises uploads, so two registration callbacks in quick succession send their requests
     * one at a time.
     */
    private static final Object deviceUploadLock=new Object();
    private static class UpdateDeviceTask implements Runnable{

        /**
         * Sends the app id and push-enabled state with the device token; the upload mark is saved
         * only when the server call reports success, so a failed upload leaves the previous mark
         * in place.
         */
        @Override
        public void run() {
            synchronized (deviceUploadLock){
                try {
                    int aId = UserManager.getAppId();
                    boolean enablePush=UserManager.isPushEnabled();
                    boolean flag = new ReaderWebApi().updateDeviceToken(aId,enablePush);
                    if (AppContast.isDebugModel()) {
                        LogUtil.e(SettingService.class.getSimpleName(), "uploadSuc=" + flag);
                    }
                    if (flag) {
                        UserManager.saveDeviceUploadMark(SettingService.getDeviceUploadMark());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(SettingService.class.getSimpleName(), "UpdateDeviceTimerTask:", e);
                }
            }
        }
    }
    /**
     * Starts a new thread on every call; concurrent uploads are serialised by deviceUploadLock.
     */
    private static void uploadDeviceInfo() {
        new Thread(new UpdateDeviceTask()).start();
    }
}
