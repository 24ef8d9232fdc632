/*
 * Main tabbed home screen: it builds the bottom tabs, keeps a user session in place and runs the
 * startup chain of background tasks and queued dialogs. onCreate adds the fixed tabs and, by
 * reflection, an optional recommend tab. It then either dispatches queued landing models or checks
 * the app version, which leads to the update dialog or else the activity popup through
 * WorkerManager. Events from the message bus (login, account check, sync, tab switch, theme
 * change) arrive in executeEvent, and delayed messages arrive in executeMessage. Static fields
 * hold listener lists, restore flags, the sync throttle, pending landing models and download
 * watchers, so that state outlives any one instance. The floating audio entrance and the new-user
 * entrance share the same screen slot and are switched together each time tab, resume or player
 * state changes.
 */
package com.pelverix.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.android.exoplayer2.Player;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.audio.AudioPlayer;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookCityFragment;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragmentNew;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CommunityHomePageFragment;
import com.pelverix.fragment.SocialFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppVersion;
import com.pelverix.model.Book;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ReadLog;
import com.pelverix.model.SocialConfig;
import com.pelverix.model.User;
import com.pelverix.model.VersionItem;
import com.pelverix.model.resp.RespAdvertConfig;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.AppCheckTask;
import com.pelverix.task.AppLaunchTask;
import com.pelverix.task.AppVersionTask;
import com.pelverix.task.BookShelfLoadTask;
import com.pelverix.task.LoadAdvertConfigTask;
import com.pelverix.task.LoadReaderStyleTask;
import com.pelverix.task.NewUserGiftTask;
import com.pelverix.task.ReadProgressSyncTask;
import com.pelverix.task.RefreshLocalDataTask;
import com.pelverix.task.RestoreBackupTask;
import com.pelverix.task.SocialUnreadTask;
import com.pelverix.task.StartupTasks;
import com.pelverix.task.SubmitNewUserTask;
import com.pelverix.task.SyncReadLogTask;
import com.pelverix.task.UserLoadTask;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.AppInitializer;
import com.pelverix.util.BookImportUtil;
import com.pelverix.util.EventUtil;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PageStatUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UsageTimer;
import com.pelverix.util.UserManager;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.SpectrumView;
import com.pelverix.widget.jf.LayoutInflaterFactory;
import com.pelverix.work.Worker;
import com.pelverix.work.WorkerManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.api.ApiClient;
import app.api.ServerConfigUtil;

import com.core.sdk.utils.MD5Util;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import skin.ServiceLocator;

import popup.HuoDongTask;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

import shape.RoundRectDrawable;

public class MainActivity extends com.core.sdk.ui.TabAcitivty implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code used when opening the system app-details settings screen from the permission
     * rationale dialog; onActivityResult compares against it to know the user is coming back from
     * settings.
     */
    private static final int REQUEST_APP_SETTINGS = 7534;
    /**
     * Every in-flight download's watcher is kept here from downloadFile until the watcher removes
     * itself on success, error or cancel. The list is static, so onCreate and onDestroy clear it
     * to drop watchers left by an earlier instance.
     */
    private static final List<DownloadWatcher> downloadWatchers = new ArrayList<DownloadWatcher>();
    /**
     * Static, so fragments of any instance register here; onTabChanged(int) walks it in insertion
     * order, and onCreate and onDestroy clear it so fragments must register again after
     * re-creation.
     */
    private static List<TabChangeListener> tabChangeListeners = new ArrayList<TabChangeListener>();
    /**
     * Set true in onResume and false only in onDestroy, so it still reads true while the activity
     * is paused or stopped.
     */
    private static boolean visible = false;
    /**
     * Shared guard so createTempUserIfNeeded and ensureTempUser never start a second temp-user
     * login while one is running; each task's onFinally resets it, including on failure.
     */
    private static volatile boolean creatingTempUser = false;
    /**
     * Keys are fragment simple names whose red point is due today, rebuilt by
     * buildShowReadPointMap; onTabChanged(String) stores today's date and removes the key once
     * that tab is opened, so the point shows once per day.
     */
    private static Map<String, String> tabPopupShown = new HashMap<>();
    /**
     * Time of the last accepted sync check; checkSyncDue ignores calls within 20 minutes of it.
     * Static, so the window holds across activity instances.
     */
    private static volatile AtomicLong lastSyncTime = new AtomicLong(0);
    /**
     * Restore progress as seen by other screens: 0 initially, 2 after markRestorePending, 1 after
     * RestoreBackupTask succeeded.
     */
    private static volatile int restoreState = 0;
    /**
     * True only while RestoreBackupTask runs; it swallows the back key and stops checkBackupFile
     * and restoreBackup from starting another restore.
     */
    static volatile boolean restoring = false;
    /**
     * True when the screen was opened at a tab index other than 0 (from the intent extra or saved
     * state).
     */
    private final AtomicBoolean openedFromOtherTab = new AtomicBoolean(false);
    /**
     * Tab indices that manage their own status-bar look; only whether a key is present is used, by
     * updateStatusBarForTab and updateStatusBarForIndex.
     */
    private final SparseArray<String> coloredTabs = new SparseArray<>();
    /**
     * -1 means undecided. The first updateNewUserEntrance call sets it to 1 or 0 from the
     * hobby-choice extra, and the call ends with it at -2 unless that first call returns true.
     */
    private static final AtomicInteger newUserEntranceState = new AtomicInteger(-1);
    /**
     * Measured height of the bottom layout, filled by calcViewSize in onCreate; stays 0 until
     * then, and getBottomBarHeight replaces 0 with 49dp.
     */
    private static volatile int bottomBarHeight = 0;
    /**
     * Height of the tab widget read after its first layout; static so createPlaceholderView can
     * use it without an instance.
     */
    private static volatile int tabWidgetHeight = 0;
    /**
     * Landing models waiting for this screen; any thread may enqueue through enqueueLandModel, and
     * dispatchLandModels drains it while holding the list's own lock.
     */
    private static final LinkedList<MsgLandModel> pendingLandModels = new LinkedList<>();
    /**
     * Rebuilt on every requestPermissionsIfNeeded call with only the permissions still missing;
     * onActivityResult reads it again after the settings screen.
     */
    private static final List<String> permissionsToRequest = new ArrayList<>();
    @InjectView(R.id.act_tabhost_TabWidget_top_line)
    View                       topLine;
    @InjectView(R.id.act_tabhost_bottom_layout)
    View                       bottomLayout;
    @InjectView(R.id.act_tabhost_bottom_layout_jian_bian)
    View                       bottomLayoutGradient;
    /**
     * Bound to the same view id as bottomLayout, so setBottomLayoutHidden hides the very view
     * whose height calcViewSize measured.
     */
    @InjectView(R.id.act_tabhost_bottom_layout)
    View                       bottomLayoutContainer;
    /**
     * Looked up in onCreate by id rather than injected.
     */
    View                       guideLayout;
    /**
     * Shown only while the current tab is 0 or 1, the user is new and no audio is playing;
     * updateNewUserEntrance and updateAudioEntrance decide together.
     */
    View newUserEntrance;
    private ImageView newUserOpenView;//新用户弹窗上的打开按钮
    /**
     * Floating listen entrance; showAudioEntranceAnimation expects its child at index 1 to be a
     * SpectrumView.
     */
    ViewGroup audioEntrance;
    ImageView audioEntranceBg;
    /**
     * Injected, but executeEvent falls back to AccountManager.get when injection left it null.
     */
    @Inject
    volatile AccountManager accountManager;
    /**
     * Lets onTabChanged(int) skip the tab-click analytics event for the tab chosen during
     * start-up.
     */
    private boolean                   firstTabChange = true;
    private boolean                         paused                      = false;
    private static List<TabSameClickListener> tabSameClickListeners       = new ArrayList<MainActivity.TabSameClickListener>();
    /**
     * Records that the listen-entrance page-view event was sent, so it is reported once per
     * activity instance.
     */
    private final Map<String, String>         listenEntranceShown         = new HashMap<String, String>();
    /**
     * Cover URL last shown in audioEntranceBg; updateAudioEntrance skips reloading when the new
     * cover matches, ignoring case.
     */
    private       String                      audioCoverUrl               = null;
    /**
     * Time of the last back press that only showed the exit toast; 0 means none yet.
     */
    private       long                        lastBackPressTime           = 0;
    /**
     * Keyed so a listener registered again under the same key replaces the old one; onKeyDown asks
     * them in insertion order and the first that returns true consumes the back key.
     */
    private final LinkedHashMap<String, KeyDownListener>         keyDownListeners            = new LinkedHashMap<String,KeyDownListener>();
    /**
     * First popup model from HuoDongTask, kept for the dialog's text, landing model and stats.
     */
    private       HuoDongModel                activityModel               = null;
    /**
     * Image loaded for the activity popup; recycled when either dialog button is pressed.
     */
    private       Bitmap                      activityBitmap              = null;
    /**
     * Set once a version check queued an update dialog; checkAppVersion's onFinally shows the
     * activity popup only when it stays false.
     */
    boolean hasUpdate  = false;
    private AlertDialog                 updateDialog;
    /**
     * Worker queued with WorkerManager for the activity popup; the dialog's dismiss listener calls
     * onComplete on it.
     */
    ActivityDialogWorker                landWorker;
    /**
     * Worker queued for the update dialog; showUpdateDialog's dismiss listener calls onComplete on
     * it.
     */
    UpdateDialogWorker                  updateWorker;
    /**
     * Tag of the last tab actually shown; onTabChanged(String) switches back to it when the social
     * tab opens as a web page instead.
     */
    private String                      currentTabTag;
    /**
     * Created in onCreate and added to the audio player in onResume, removed in onDestroy.
     */
    private Player.EventListener        playerListener              = null;
    /**
     * Guard so only one BookShelfLoadTask runs; reset in that task's onFinally.
     */
    private boolean                     bookLoading                 = false;
    private AlertDialog newUserDialog = null;
    /**
     * Worker whose dialog dismissal calls onComplete when it is set.
     */
    NewUserDialogWorker                 newUserWorker;


    /**
     * Request code passed to EasyPermissions; onPermissionsDenied reacts only to results carrying
     * it.
     */
    private final int permissionRequestCode;
    final String readPhoneStatePermission;
    final String writeStoragePermission;
    private final String permissionRationale;

    /**
     * Fixes the permission request code, the two permission names and the rationale text shown
     * both by the system request and by the rationale dialog.
     */
    public MainActivity() {
        permissionRequestCode = 6568;
        readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;
        writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionRationale = "为了给您更好的阅读体验和个性化推荐，需要访问您设备上的媒体内容和文件。";
    }

    /**
     * Guard so only one LoadAdvertConfigTask runs at a time; reset in its onFinally.
     */
    private boolean loadingAdvertConfig = false;
    /**
     * Stays false until the first advert-config load ends; until then requestPermissionsIfNeeded
     * asks only for phone state, afterwards also for storage.
     */
    private final AtomicBoolean storagePermissionNeeded = new AtomicBoolean(false);

    public static Intent getStartIntent(Context context) {
        // A null context falls back to the application context, so the intent can be built from
        // code without an activity.
        Context c = (context == null) ? SupperApplication.getInstance() : context;

        Intent intent = new Intent(c, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity in the task instead of
        // stacking a second copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getStartIntentForTab(Context context, int tabIndex) {
        Context c = (context == null) ? SupperApplication.getInstance() : context;

        Intent intent = new Intent(c, MainActivity.class);
        // onCreate and onNewIntent read this "tab_index" extra; without it both use tab 0.
        intent.putExtra("tab_index", tabIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent getIntentForTabOne(Context context) {
        // Same as getStartIntentForTab with the index fixed at 1.
        Context c = (context == null) ? SupperApplication.getInstance() : context;

        Intent intent = new Intent(c, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", 1);
        return intent;
    }

    public static Intent getClearTopIntent(Context context) {
        // NEW_TASK is added because this may be started from the application context, which cannot
        // start an activity into an existing task on its own.
        Context c = (context == null) ? SupperApplication.getInstance() : context;

        Intent intent = new Intent(c, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index", 1);
        return intent;
    }

    public static boolean isVisible() {
        return visible;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_tabhost_main;
    }

    @Override
    protected int getItemTabLayout() {
        return R.layout.item_tab_main;
    }

    public boolean isOpenedFromOtherTab() {
        return this.openedFromOtherTab.get();
    }

    public void setOpenedFromOtherTab(boolean fromOtherTab) {
        this.openedFromOtherTab.set(fromOtherTab);
    }

    protected void addSocialTab(SocialConfig socialConfig) {
        // Adds nothing when the config is missing or enable is 0; otherwise the tab uses the
        // downloaded icons, with the bundled social icons as fallback.
        if (socialConfig == null || socialConfig.getEnable() == 0) return;
        StateListDrawable sld = createSocialDrawable(socialConfig.getSavePathByNoramlUrl(), socialConfig.getSavePathBySelectedUrl());
        super.addTab(socialConfig.getItemText(), sld, 0, CommunityHomePageFragment.class, null);
        // Unread count for the tab just added; any positive count lights its red point.
        new SocialUnreadTask(this) {

            @Override
            protected void onSuccess(Integer t) throws Exception {
                super.onSuccess(t);
                if (t > 0) {
                    // The social tab was appended last, so tabCount - 1 is its index, as long as
                    // no tab is added before this task returns.
                    int index = (mTabHost.getTabWidget().getTabCount() - 1);
                    showAppointTabRedPoint(index);
                }
            }

        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In immersive mode the translucent flags are cleared and the content is laid out under
        // the status bar, so later code can set the status-bar color and top padding itself.
        Window window = getWindow();
        if (EventUtil.isImmersiveEnabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Removing the saved support-fragment state before super.onCreate stops stale fragments
        // from being restored; the tabs and their fragments are added again below.
        if (savedInstanceState != null) {
            try {
                savedInstanceState.putParcelable("android:support:fragments", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);


        guideLayout = findViewById(R.id.act_tabhost_guide_layout);
        newUserEntrance = findViewById(R.id.act_tabhost_new_user_entrance_tv);
        newUserEntrance.setOnClickListener(this);
        audioEntrance = (ViewGroup) findViewById(R.id.act_tabhost_audio_entrance);
        audioEntrance.setOnClickListener(this);
        audioEntranceBg = (ImageView) findViewById(R.id.act_tabhost_audio_entrance_bg);
        // Source 1 also loads the advert config once a user exists, which in turn starts the
        // permission request.
        ensureTempUser(this, 1);
        
        // Watchers left by an earlier instance are dropped because the list is static.
        MainActivity.downloadWatchers.clear();
        MyAppWidgetProviderNew.handleLaunchIntent(getIntent());
        SupperActivity.handleWidgetIntent(getIntent());
        SupperActivity.setupStatusBar(this);
        SupperApplication.initScreenSize(this);
        ServiceLocator.getInstance().attach(getGlobalView());
         if (EventUtil.isImmersiveEnabled()) {
            EventUtil.setStatusBarMode(window,0);
        }
        checkAppStart();
        // Fragments register again as they attach, so entries from an earlier instance must not
        // fire.
        clearTabChangeListeners();
        StartupTasks.start();
        SupperApplication.getPushAgent().onAppStart();

        // Saved state wins over the intent extra, so after re-creation the user returns to the tab
        // they left.
        int tabIdx = getIntent().getIntExtra("tab_index", 0);

        if(savedInstanceState!=null){
            tabIdx = savedInstanceState.getInt("tabIndex",0);
        }

        this.setOpenedFromOtherTab(tabIdx != 0);

        // The saved version code is overwritten only when it differs from the running one.
        int ver = SettingService.getVersionCode();
        if(ver!=UserManager.getSavedVersionCode()){
            UserManager.saveVersionCode(ver);
        }

        StateListDrawable bookShelfSLD = createStateListDrawable(this, R.drawable.ic_bookshelf_nor, R.drawable.ic_bookshelf_pressed);
        StateListDrawable recommandSLD = createStateListDrawable(this, R.drawable.ic_recommand_nor, R.drawable.ic_recommand_pressed);
        StateListDrawable hotSLD = createStateListDrawable(this, R.drawable.ic_hot_nor, R.drawable.ic_hot_pressed);
        StateListDrawable flowSLD = createStateListDrawable(this, R.drawable.ic_znz_normal, R.drawable.ic_znz_pressed);
        // Tab order is shelf (0), featured (1), the optional recommend tab, library and user
        // center; the fallback below assumes recommend sits at index 2 when present.
        addTab("书架", bookShelfSLD, 0, BookShelfFragment.class, null);
        addTab("精选", recommandSLD, 0, BookCityFragment.class, null);
        // Also runs the channel-specific hook by reflection; the result tells whether the
        // recommend tab was actually added.
        boolean flag = connectHwAndAddRecommend(0);
        addTab("书库", hotSLD, 0, BookLibraryFragment.class, null);

        addTab("我的", flowSLD, 0, UserCenterFragment.class, null);

        // Height arrives once layout is done; until then getBottomBarHeight returns its 49dp
        // fallback.
        calcViewSize(bottomLayout, new OnViewSizeConfirmed() {

            @Override
            public void onViewSizeConfirmed(View v, int w, int h) {
                bottomBarHeight = h;
            }
        });
        // Automatic activity duration tracking is off because page time is reported per fragment
        // in onFragmentShow and onFragmentHide.
        MobclickAgent.openActivityDurationTrack(false);
        // Example: a request for tab 2 when the recommend tab could not be added lands on tab 1,
        // since index 2 would then be the library.
        if (tabIdx == 2 && flag == false) {//推荐页没有加上时退回到精选页
            tabIdx = 1;
        }
        setTabIndex(tabIdx);
        // Recorded after setTabIndex so the social-tab redirect in onTabChanged has a tab to
        // return to.
        this.currentTabTag = mTabHost.getCurrentTabTag();
        updateTabBarBackground(tabIdx);
        // Loaded with the application context, and the result is stored statically for the reading
        // screen.
        new LoadReaderStyleTask(SupperApplication.getInstance()) {
            @Override
            protected void onSuccess(ReaderStyle t) throws Exception {
                BookReadingActivityNew.setReaderStyle(t);
            }
        }.execute();
        // About one second later executeMessage receives MSG_CHECK_BACKUP and calls
        // checkBackupFile, which may offer a restore.
        sendEmptyMessageDelayed(SettingService.MSG_CHECK_BACKUP, 1000);
        new AppLaunchTask(this) {}.execute();
        // Posted so it runs after the first layout; getHeight can still be 0 then, so the measured
        // height is the fallback.
        mTabWidget.post(new Runnable() {

            @Override
            public void run() {
                //尝试获取底部Tab的高度
                tabWidgetHeight = mTabWidget.getHeight();
                if (tabWidgetHeight <= 0) {
                    tabWidgetHeight = mTabWidget.getMeasuredHeight();
                }
            }
        });
        // In immersive mode the tab host is pushed down by the status-bar height and painted in
        // the theme color behind the status bar.
        if (EventUtil.isImmersiveEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = getStatusBarHeight(this);
            mTabHost.setPadding(0, statusBarHeight, 0, 0);
            mTabHost.setBackgroundColor(ThemeUtil.getThemeColor());
            getWindow().setStatusBarColor(EventUtil.getStatusBarColor(true));
        }

        // Queued landing models take priority: when any exist they are handled and the version
        // check, with the update and activity popups it leads to, is not started from this
        // onCreate.
        if (pendingLandModels.size() > 0) {
            dispatchLandModels();
        } else {
            checkAppVersion();
        }
        ReadLog.sendReadLog2();
        SFHelper.submitForStatRecord();
        // Holds the activity weakly so a player outliving the screen does not keep it alive; it is
        // registered in onResume.
        playerListener = new PlayerStateListener(this);
        // Runs only for a fixed set of channel names and reaches its payment class by reflection.
        commitLostOrders();
    }

    /**
     * 如果是API=21+,更新顶部状态显示颜色
     *
     * @param tabIndex 当前Tab页
     */
    public void updateStatusBarForTab(int tabIndex) {
        // For a tab above 0 the bar becomes transparent only when the current tab is 0 or is
        // listed in coloredTabs; otherwise it is left unchanged. Index 0 restores the themed bar
        // with status-bar padding.
        if (EventUtil.isImmersiveEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (tabIndex > 0) {
                int currTabIndex = getCurrentTabIndex();
                int colorIndex = coloredTabs.indexOfKey(currTabIndex);
                if (colorIndex >= 0 || currTabIndex == 0) {
                    mTabHost.setPadding(0, 0, 0, 0);
                    mTabHost.setBackgroundColor(0);
                    getWindow().setStatusBarColor(0);
                }
            } else {
                int statusBarHeight = getStatusBarHeight(this);
                mTabHost.setPadding(0, statusBarHeight, 0, 0);
                mTabHost.setBackgroundColor(ThemeUtil.getThemeColor());
                getWindow().setStatusBarColor(EventUtil.getStatusBarColor(true));
            }
        }
    }

    /**
     * 如果是API=21+,更新顶部状态显示颜色
     */
    public void updateStatusBarForIndex(int tabIndex) {
        // Inverse of updateStatusBarForTab: tab 0 gets no padding and a transparent bar; any other
        // tab gets the themed bar with padding unless it appears in coloredTabs. Example: index 3
        // not in coloredTabs gets padding and the theme color.
        if (EventUtil.isImmersiveEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (tabIndex == 0) {
                mTabHost.setPadding(0, 0, 0, 0);
                //设置 statubar 颜色和 tabhost 颜色
                mTabHost.setBackgroundColor(0);
                getWindow().setStatusBarColor(0);
            } else {
                int statusBarHeight = getStatusBarHeight(this);
                int colorIndex = coloredTabs.indexOfKey(tabIndex);
                if (colorIndex < 0) {
                    mTabHost.setPadding(0, statusBarHeight, 0, 0);
                    mTabHost.setBackgroundColor(ThemeUtil.getThemeColor());
                    getWindow().setStatusBarColor(EventUtil.getStatusBarColor(true));
                }
            }
        }
    }

    @Override
    public void onTabChanged(final String tabId) {
        super.onTabChanged(tabId);
        String itemTabId = tabId;
        // When the opened tab had a red point due today, today's date is stored and the key
        // removed, so it will not reappear until the date changes.
        if (tabPopupShown != null && tabPopupShown.size() > 0) {
            if (tabPopupShown.containsKey(tabId)) {
                UserManager.saveRedPointDate(itemTabId);
                tabPopupShown.remove(tabId);
            }
        }

        hideCurrentRedPoint();
        try {
            // Any running WiFi upload is stopped on every tab change; failures are ignored so the
            // tab switch still completes.
            WifiUploadService.stopUpload(MainActivity.this);
        } catch (Exception e) {
        }
        // Source 2 only makes sure a user exists and does not reload the advert config.
        ensureTempUser(this, 2);
        SocialConfig socialConfig = ServerConfigUtil.getSocialConfig();
        // With open type 2 the social tab never shows its fragment: the host switches back to the
        // previous tag and the page URL opens in a web view activity, and currentTabTag stays
        // unchanged.
        if (socialConfig != null && SocialFragment.class.getSimpleName().equalsIgnoreCase(tabId) && socialConfig.getOpenType() == 2) {
            this.mTabHost.setCurrentTabByTag(this.currentTabTag);
            startActivity(WebViewActivity.createIntent(this, socialConfig.getItemText(), socialConfig.getPageUrl(), false));
        } else {
            this.currentTabTag = tabId;
        }
        // Fragment class names are mapped to the visible tab labels for the stat record; any other
        // tag, such as the user center, is recorded as the raw tag.
        if (tabId.equalsIgnoreCase(BookShelfFragment.class.getSimpleName())) {
            itemTabId = "书架";
        } else if (tabId.equalsIgnoreCase(BookCityFragment.class.getSimpleName())) {
            itemTabId = "精选";
        } else if (tabId.equalsIgnoreCase(BookLibraryFragment.class.getSimpleName())) {
            itemTabId = "书库";
        } else if (tabId.equalsIgnoreCase(BookSearchFragmentNew.class.getSimpleName())) {
            itemTabId = "发现";
        } else if (tabId.equalsIgnoreCase(CommunityHomePageFragment.class.getSimpleName())) {
            itemTabId = "社区";
        }
        SFHelper.addToDB(buildStatRecord(StatActionType.click, null, "tabbar_item").addParamForAction("tabbar", itemTabId));
    }

    @Override
    protected void onTabChanged(final int tabIndex) {
        super.onTabChanged(tabIndex);
        // The new-user entrance is updated first, because its result decides whether the audio
        // entrance or the new-user entrance takes the shared slot.
        boolean newUserSelected = updateNewUserEntrance(tabIndex);
        updateAudioEntrance(newUserSelected);

        updateTabBarBackground(tabIndex);
        // Every listener whose index matches is notified, and the status bar is updated once per
        // match; with no matching listener the status bar is left as it was.
        for (TabChangeListener l : tabChangeListeners) {
            if (l != null && tabIndex == l.getTabIndex()) {
                l.onTabSelected(tabIndex);
                // 设置根据当前 index 来设置状态栏
                updateStatusBarForIndex(tabIndex);
            }
        }
        // The first change comes from start-up selection, not from the user, so no click event is
        // sent for it.
        if (firstTabChange) {
            firstTabChange = false;
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Tabbar_Click", tabIndex + "");
            EventUtil.onEventMap(this, "Tabbar_Click", map);
        }

    }

    public int getCurrentTabIndex() {
        // Reads the host's current tab, so it matches setTabIndex as soon as that returns.
        return mTabHost.getCurrentTab();
    }

    @Override
    protected Fragment_Animation_Type getAnimationType() {
        // No fragment animation when switching tabs.
        return Fragment_Animation_Type.none;
    }

    @Override
    protected boolean getNeedDestoryOnTabChanged() {
        // Fragments are kept when switching tabs, so each tab keeps its state.
        return false;
    }

    /**
     * 根据主页索引自动跳转到一个Fragment
     *
     * @param index 主页索引
     */
    public void selectTab(int index) {
        // Delegates to setTabIndex, which fires both onTabChanged callbacks.
        setTabIndex(index);
    }

    private void trackEvent(String eventId) {
        // Thin wrapper so the update dialog's events all go through one analytics call.
        EventUtil.onEvent(this, eventId);
    }

    private void showUpdateDialog(VersionItem version) {
        trackEvent("Update_PV");
        // Not cancelable by touching outside; whether it can be closed depends on the version type
        // below.
        this.updateDialog = LightAlertDialog.create(this);
        this.updateDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_app_update, null);
        View closeBtn = view.findViewById(R.id.layout_app_update_close);
        TextView tvVer = (TextView) view.findViewById(R.id.layout_app_update_ver);
        ListView lvDesc = (ListView) view.findViewById(R.id.layout_app_update_desc);
        ImageView ivUpdate = (ImageView) view.findViewById(R.id.layout_app_update_btn);
        tvVer.setText("V" + version.getVersionDesc() + "版本");
        lvDesc.setAdapter(new ArrayAdapter<String>(this, R.layout.item_app_update_list, version.getIntro()));
        final String url = version.getUrl();
        // Type 1 is a forced update: the close button is hidden and back is shielded. Other types
        // let the close button cancel. In both cases the back listener set below calls
        // cancelUpdate and consumes the key.
        if (version.getType() != 1) {
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelUpdate();
                }
            };
            closeBtn.setOnClickListener(clickListener);
        } else {
            if (updateDialog instanceof LightAlertDialog) {
                ((LightAlertDialog) updateDialog).setShieldBack(true);
            }
            closeBtn.setVisibility(View.INVISIBLE);
        }
        // The dialog is dismissed before the download starts; the APK is saved as reader_new.apk
        // in the download directory and installed by DownloadWatcher once it is complete.
        ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                downloadApk(url, "reader_new.apk");
                trackEvent("Update_Done");
            }
        });
        ((LightAlertDialog) updateDialog).setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener() {

            @Override
            public boolean onBack() {
                cancelUpdate();
                return true;
            }
        });
        // AlertDialog builds its own layout when first shown, so a throwaway view is set, the
        // dialog is shown, and only then is the wired view installed as the window content.
        this.updateDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
        this.updateDialog.show();
        this.updateDialog.getWindow().setContentView(view);
        // Dismissal from any path calls onComplete on the update worker.
        this.updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateWorker.onComplete();
            }
        });
    }

    private void cancelUpdate() {
        // Marking the update ignored makes checkAppVersion skip non-forced dialogs until a newer
        // version appears; the activity popup then follows, since the update step is finished.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        UserManager.setUpdateIgnored(true);
        //完成了更新流程。
        checkActivityPopup();
        trackEvent("Update_Cancel");
    }

    public static void downloadApk(String downloadUrl, String fileName) {
        // The file name is appended straight to the download directory path, so that path must end
        // with a separator.
        String savePath = PathUtil.getDownloadDir() + fileName;
        Bundle extra = new Bundle();
        extra.putString("url", downloadUrl);
        extra.putString("file_name", fileName);
        extra.putString("save_path", savePath);
        MainActivity.downloadFile(downloadUrl, new File(savePath), extra);
    }

    public static void downloadFile(String downloadUrl, File saveFile, Bundle extras) {
        // A null file or one without a parent directory is dropped silently, with no watcher or
        // task created.
        if (saveFile == null || (saveFile.getParentFile() == null)) {
            return;
        }
        //创建目录文件
        File parentFile = saveFile.getParentFile();
        // Missing parent directories are created first; the mkdirs result is not checked, so a
        // failure shows up later in the download task.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String savePath = saveFile.getAbsolutePath();
        DefaultMessageSenderListenerImpl listener = BaseApplication.getDefaultMessageSender();
        // Without a default message sender nothing is queued and nothing is reported.
        if (listener != null) {
            // A bundle passed in is reused and changed in place: its url, file_name and save_path
            // entries are replaced by the values for this download, and any other extras such as a
            // Book stay for the watcher.
            Bundle bundle = extras;
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle.remove("url");
                bundle.remove("file_name");
                bundle.remove("save_path");
            }
            bundle.putString("url", downloadUrl);
            bundle.putString("file_name", saveFile.getName());
            bundle.putString("save_path", savePath);
            DownloadWatcher watcher = new DownloadWatcher(bundle);
            // The watcher is listed before the task is created so that it is already tracked when
            // task callbacks arrive.
            MainActivity.downloadWatchers.add(watcher);
            DownloadFileTask.createTask(listener, watcher, downloadUrl, savePath);
        }
    }

    public boolean isPaused() {
        // Mirrors onResume and onPause; unlike visible, it turns true as soon as the screen is
        // paused.
        return paused;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        System.gc();
        visible = true;
        // The screen is forced back to portrait on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        MobclickAgent.onResume(this);
        PageStatUtil.onResume(this);

        // Goes through the event bus to executeEvent, where checkSyncDue's 20-minute throttle
        // decides whether any sync runs.
        sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_SYNC));//触发同步事件
        boolean newUserSelected = updateNewUserEntrance(getCurrentTabIndex());
        updateAudioEntrance(newUserSelected);
        // Added on every resume and removed only in onDestroy.
        registerAudioListener();
    }

    private void checkNewUserAndNotify() {
        User user = UserManager.getUser();

        // Only new users proceed; temp or old users return at once.
        if (user == null || !user.isNewUser()) {//如果不是新用户
            return;
        }

        String nu = UserManager.getNewUserGiftState(user.getUserID());
        // A stored gift state of "true" or "false" means the outcome is already known, so only
        // other values lead to a submission.
        if (nu.equalsIgnoreCase("false") || nu.equalsIgnoreCase("true")) {
            return;
        }
        MainActivity.submitNewUser(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        MobclickAgent.onPause(this);
        PageStatUtil.onPause(this);
    }

    private void showAudioEntranceAnimation() {
        // The rounded background is created only once and reused on later calls.
        if (audioEntrance.getBackground() == null) {
            RoundRectDrawable mCustomDrawable = new RoundRectDrawable(Integer.MIN_VALUE, 0, ScreenUtil.dip2px(this, 2.0F), 0.0F, 0);
            mCustomDrawable.setFilled(false);
            mCustomDrawable.setAlphaRatio(.4f);
            audioEntrance.setBackgroundDrawable(mCustomDrawable);
        }
        // Assumes the second child of the entrance is a SpectrumView, which start() animates.
        SpectrumView spectrumView = (SpectrumView) audioEntrance.getChildAt(1);
        spectrumView.start();
    }

    /**
     * 根据播放状态显示听书入口或新用户入口
     */
    private void updateAudioEntrance(boolean newUserSelected) {
        // With no player or no playback, the audio entrance is removed from layout and the
        // new-user entrance is shown only if newUserSelected, otherwise INVISIBLE so it keeps its
        // space.
        AudioPlayer audioPlayer = AudioPlayService.getPlayer();
        if (audioPlayer == null || !audioPlayer.isPlaying()) {
            audioEntrance.setVisibility(View.GONE);
            newUserEntrance.setVisibility(newUserSelected ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        if (newUserEntrance != null) {
            newUserEntrance.setVisibility(View.INVISIBLE);
        }
        // 上报听书PV
        if (!listenEntranceShown.containsKey("Listen_TopBtn_PV")) {
            EventUtil.onEventLabel("Listen_TopBtn_PV", "主界面");
            listenEntranceShown.put("Listen_TopBtn_PV", String.valueOf(System.currentTimeMillis()));
        }
        // The view stat is recorded only on the change from hidden to visible, not on each refresh
        // while playing.
        if (audioEntrance.getVisibility() != View.VISIBLE) {
            audioEntrance.setVisibility(View.VISIBLE);
            SFHelper.addToDB(buildAudioStatRecord(StatActionType.view));
        }
        showAudioEntranceAnimation();
        String coverUrl = null;
        try {
            // Any null link in the player, item, book chain throws here and is caught, leaving
            // coverUrl null so the default background is used.
            coverUrl = audioPlayer.getCurrentItem().getBook().getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isNotEmpty(coverUrl)) {
            // The same cover, ignoring case, is not loaded again; a different one replaces the
            // image and is remembered.
            if (!StringUtil.isEmpty(this.audioCoverUrl) && this.audioCoverUrl.equalsIgnoreCase(coverUrl)) {
                return;
            }
            AppInitializer.displayImage(coverUrl, audioEntranceBg);
            this.audioCoverUrl = coverUrl;
        } else {
            audioEntranceBg.setImageResource(R.drawable.audio_entrance_bg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key sequence is handled; held-key repeats and other keys
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While a restore runs, back is swallowed so the user cannot leave mid-restore.
            if (restoring) {
                return true;
            } else {
                if (keyDownListeners.size() > 0) {
                    // Registered listeners, such as an open panel in a fragment, get the key
                    // first; the first one returning true stops the exit logic.
                    for (KeyDownListener listener : keyDownListeners.values()) {
                        boolean doneEvent = listener.onKeyDown2(keyCode, event);
                        if (doneEvent) {
                            return true;
                        }
                    }
                }

                // 退出程序
                if (lastBackPressTime == 0 || System.currentTimeMillis() - lastBackPressTime > 3500) {
                    ToastUtil.show(SupperApplication.getInstance(), "再按一次退出程序");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // The widget is told about the exit before the screen finishes, and the audio
                    // service is stopped as well.
                    Intent intent = new Intent(MyAppWidgetProviderNew.ACTION_READ_CHANGE);
                    sendBroadcast(intent);

                    finish();
                    AudioPlayService.exit(this);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAudioListener();
        // Pending watchers are dropped because the static list would otherwise outlive this
        // instance.
        downloadWatchers.clear();

        UMShareAPI.get(this).release();

        MainActivity.visible = false;
        try {
            AudioPlayer audioPlayer = AudioPlayService.getPlayer();
            // Playback is stopped only if running; errors are logged so teardown continues.
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Detaches this screen's view from the skin locator; the locator is released further down.
        ServiceLocator.getInstance().detach(getGlobalView());
        // Teardown steps share one try so a failure in any of them is only logged; exit() in
        // finally runs in every case.
        try {
            if (UserManager.isAppRunning()) {
                UserManager.setAppRunning(false);
            }

            //取消事件注册
            SettingService.unregister(this);
            ServiceLocator.getInstance().release();
            clearKeyDownListeners();
            clearTabChangeListeners();
            // Copies the database on a separate thread using the application context, so the copy
            // does not depend on this activity.
            backupDatabase();

            // The timer is stopped first so the reported time covers the session up to now; a zero
            // or negative time is not reported.
            UsageTimer.stop();
            long realUsedTime = UsageTimer.getUsedTime();
            if (realUsedTime > 0) {
                Map<String, String> eventParamMap = new HashMap<>();
                eventParamMap.put("version_code", SettingService.getVersionCode() + "");
                eventParamMap.put("time", realUsedTime + "");
                MobclickAgent.onEventValue(SupperApplication.getInstance(), "EYE_COUNT_BY_USED_TIME", eventParamMap, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exit();
        }
    }

    public void addKeyDownListener(String key, KeyDownListener listener) {
        // A key already present has its listener replaced while keeping its original place in the
        // iteration order.
        keyDownListeners.put(key, listener);
    }

    public void removeKeyDownListener(String key) {
        keyDownListeners.remove(key);
    }

    private void clearKeyDownListeners() {
        // Called from onDestroy so listeners do not outlive the screen.
        keyDownListeners.clear();
    }

    private void backupDatabase() {
        // A plain thread with no result handling; the outcome is only logged by
        // DatabaseBackupTask.
        Thread thread = new Thread(new DatabaseBackupTask(getApplicationContext()));
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 发送检查登录事件
     */
    public static void sendAccountCheckEvent(MessageSendListener sender, Location from) {
        // Addressed to MainActivity's location; executeEvent then logs in again with the first
        // stored account.
        BaseEvent e = new BaseEvent(from, findLocation(MainActivity.class));
        e.setWhat(SettingService.EVENT_CHECK_ACCOUNT);
        sender.sendEvent(e);
    }

    /**
     * 发送登录事件
     *
     * @param sender
     * @param uid
     * @param pwd
     */
    public static void sendLoginEvent(MessageSendListener sender, Location from, Location to, String uid, String pwd) {
        BaseEvent e = new BaseEvent(from, to);
        e.setWhat(SettingService.EVENT_LOGIN);
        // Credentials travel as plain map entries under "uid" and "pwd", the keys executeEvent
        // reads back.
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        data.put("pwd", pwd);
        e.setExtra(data);
        sender.sendEvent(e);
    }

    /**
     * 发送登录事件到主页
     *
     * @param sender
     * @param uid
     * @param pwd
     */
    public static void sendLoginWithUidEvent(MessageSendListener sender, Location from, String uid, String pwd) {
        // Same payload as sendLoginEvent but always addressed to MainActivity, which handles it
        // with reLogin.
        BaseEvent e = new BaseEvent(from, findLocation(MainActivity.class));
        e.setWhat(SettingService.EVENT_LOGIN_WITH_UID);
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        data.put("pwd", pwd);
        e.setExtra(data);
        sender.sendEvent(e);
    }

    /**
     * 发送用户中心事件
     */
    public static void sendUserCenterEvent() {
        // Built with the user center location and event id and sent through the application's
        // default sender rather than a caller-supplied one.
        BaseEvent e = new BaseEvent(findLocation(UserCenterFragment.class), SettingService.EVENT_USER_CENTER);
        SupperApplication.getDefaultMessageSender().sendEvent(e);
    }

    @Override
    public void executeEvent(final BaseEvent e) {
        super.executeEvent(e);
        // Runs on the UI thread and returns at once; the animation starts after a further 500 ms
        // delay.
        if (e.getWhat() == SettingService.EVENT_ENTRANCE_ANIMATION) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        scheduleEntranceAnimation();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            return;
        }
        if (e.getWhat() == SettingService.EVENT_READ_TIME_EXCHANGE) {
            // The shown flag is stored before the dialog is posted, so the dialog is not offered
            // again even if it fails to show.
            UserManager.setReadTimeExchangeShown(true);
            postRunOnUi(new UITask() {

                @Override
                public void run() {
                    showReadTimeExchangeDialog();
                }
            });
        } else if (e.getWhat() == SettingService.EVENT_HANDLE_LAND) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    dispatchLandModels();
                }
            });
        } else if (e.getWhat() == SettingService.EVENT_CHECK_ACCOUNT) {
            try {
                // Falls back to the system manager when injection did not supply one.
                if (this.accountManager == null) {
                    this.accountManager = AccountManager.get(getApplicationContext());
                }
                Account account = null;
                Account[] accounts = AccountUtils.getAccounts(accountManager);

                if (accounts != null && accounts.length > 0) {
                    // Only the first stored account is used, even when several exist.
                    account = accounts[0];
                }
                if (account != null) {
                    String uid = account.name;
                    String pwd = this.accountManager.getPassword(account);
                    // The password comes from the account itself, or from the "pwd" user data when
                    // that is blank; login runs only if both uid and password are non-blank.
                    if (pwd == null || pwd.trim().length() == 0) {
                        pwd = this.accountManager.getUserData(account, "pwd");
                    }
                    if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                        reLogin(uid, pwd);
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else if (e.getWhat() == SettingService.EVENT_LOGIN) {
            try {
                String uid = e.getExtra().get("uid");
                String pwd = e.getExtra().get("pwd");

                // Blank or missing credentials are ignored; an extra map that is null throws and
                // is caught.
                if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                    reLogin(uid, pwd);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else if (e.getWhat() == SettingService.EVENT_LOGIN_WITH_UID) {
            try {
                String uid = e.getExtra().get("uid");
                String pwd = e.getExtra().get("pwd");
                if (uid != null && uid.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                    reLogin(uid, pwd);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else if (e.getWhat() == SettingService.EVENT_SWITCH_TAB) {
            try {
                // The event data must be an integer string, and a parse failure skips the switch;
                // the posted task always opens tab 1 through getIntentForTabOne.
                int action = Integer.parseInt(e.getData().toString());
                Bundle tabData = new Bundle();
                tabData.putInt("tab", action);
                postRunOnUi(new UITask(this, tabData) {
                    @Override
                    public void run() {
                        Intent intent = MainActivity.getIntentForTabOne(getContext());
                        MainActivity.this.startActivity(intent);
                    }
                });

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (e.getWhat() == SettingService.EVENT_SYNC) {
            // Runs on the calling thread, with no UI posting.
            checkSyncDue();
        } else if (e.getWhat() == SettingService.EVENT_THEME_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // Repaints the tab bar line and, in immersive mode, the tab host and status
                    // bar in the new theme colors.
                    updateTabBarBackground(getCurrentTabIndex());
                    if (EventUtil.isImmersiveEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mTabHost.setBackgroundColor(ThemeUtil.getThemeColor());
                        getWindow().setStatusBarColor(EventUtil.getStatusBarColor(true));
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra means tab 0, so a bare re-launch lands on the shelf; landing models
        // queued meanwhile are handled next.
        int tabIndex = intent.getIntExtra("tab_index", 0);
        setTabIndex(tabIndex);
        dispatchLandModels();
        String action = intent.getAction();
        // A VIEW intent can override the tab with a "tab" query value; e.g. tab=3 selects index 0
        // first and then 3. A missing URI or non-numeric value is caught and leaves the extra's
        // tab.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            Uri data = intent.getData();
            try {
                String tabIndexStr = data.getQueryParameter("tab");
                if (!StringUtil.isEmpty(tabIndexStr)) {
                    tabIndex = Integer.parseInt(tabIndexStr);
                    setTabIndex(tabIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // Sent about one second after onCreate; errors while checking the backup are only logged.
        if (msg.what == SettingService.MSG_CHECK_BACKUP) {
            try {
                checkBackupFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == -1988) {
            if (isSelfDestoryed()) {
                return;
            }
            exit();
        }
    }

    /**
     * 使用账号密码重新登录
     *
     * @param uid
     * @param pwd
     */
    private void reLogin(String uid, String pwd) {
        // Logs in with no loading indicator; "reLogin" is the task's source tag.
        new UserLoginTask(this, uid, pwd, "reLogin") {

            @Override
            protected boolean isShowLoading() {
                return false;
            }
        }.execute();
    }

    /**
     * 发送订单事件
     *
     * @param sender
     * @param to
     * @param orderNum
     */
    public static void sendOrderEvent(MessageSendListener sender, Location from, Location to, String orderNum) {
        BaseEvent e = new BaseEvent(from, to);
        // The order number is attached only when it is not empty; the event is sent either way.
        if (StringUtil.isNotEmpty(orderNum)) {
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("order_num", orderNum);
            e.setExtra(extra);
        }
        e.setWhat(SettingService.EVENT_ORDER);
        sender.sendEvent(e);
    }

    /**
     * @param sender
     * @param from
     * @param to
     */
    public static void sendQuietEvent(MessageSendListener sender, Location from, Location to) {
        // Any exception while building or sending is logged and swallowed, so callers never see a
        // failure.
        try {
            BaseEvent e = new BaseEvent(from, to);
            e.setWhat(SettingService.EVENT_QUIET);
            sender.sendEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void addTabChangeListener(TabChangeListener listener) {
        // Nulls are ignored, but the same listener can be added twice and would then be notified
        // twice.
        if (listener != null) {
            tabChangeListeners.add(listener);
        }
    }

    public static void removeTabChangeListener(TabChangeListener listener) {
        // Removes one occurrence by equality; nulls are ignored.
        if (listener != null) {
            tabChangeListeners.remove(listener);
        }
    }

    public static void clearTabChangeListeners() {
        tabChangeListeners.clear();
    }

    /** The tag of the listening fragment of this tab (listeners are kept in the order they were added, not by tab). */
    private static String getTabTag(int tabIndex) {
        // First listener whose index matches wins; null when no fragment registered for that tab.
        for (TabChangeListener l : tabChangeListeners) {
            if (l != null && l.getTabIndex() == tabIndex) {
                return l.getTabTag();
            }
        }
        return null;
    }

    /**
     * 创建临时用户
     */
    public static void createTempUserIfNeeded(final Context context) {
        // Empty uid and password make the login task create a temporary user; the flag keeps a
        // second call from starting another task until onFinally clears it.
        if (UserManager.getUser() == null && !MainActivity.creatingTempUser) {
            MainActivity.creatingTempUser = true;
            new UserLoginTask(context, "", "", "createTempUser") {

                @Override
                protected boolean isShowLoading() {
                    return false;
                }

                @Override
                protected void showLoginToast(User user) throws Exception {
                    super.showLoginToast(user);
                    // The login stat is recorded as a background temp-user login.
                    UserLoadTask.recordLoginStat(user, StatPageType.background, null, "临时用户");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    MainActivity.creatingTempUser = false;
                }
            }.execute();
        }
    }

    private static void submitNewUser(final Context context) {
        User user = UserManager.getUser();

        // Only new users are submitted; exceptions from the task are logged under its tag.
        if (user == null || !user.isNewUser()) {//如果不是新用户
            return;
        }
        new SubmitNewUserTask(context) {
            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
                String msg = ex.getMessage();
                LogUtil.e(this.tag, msg);
            }
        }.execute();
    }

    private void ensureTempUser(final Context context, final int source) {
        // With a user already present, the shelf and (for source 1) advert config load right away.
        if (UserManager.getUser() != null) {
            loadBookshelfIfNeeded();
            if (source == 1) {
                loadAdvertConfig(1);
            }
            return;
        }
        // If another temp-user login is running, this returns without scheduling the shelf or
        // advert loads; those follow only from a call that finds the user present.
        if (creatingTempUser) {
            return;
        }
        creatingTempUser = true;
        new UserLoginTask(context, "", "", "createTempUserBySelf") {

            @Override
            protected boolean isShowLoading() {
                return false;
            }

            @Override
            protected void showLoginToast(User user) throws Exception {
                super.showLoginToast(user);
                UserLoadTask.recordLoginStat(user, StatPageType.background, null, "临时用户");
            }

            // Runs whether the login succeeded or failed: clears the guard, refreshes both
            // entrances for the new user state, then starts the follow-up loads.
            @Override
            protected void onFinally() throws RuntimeException {
                MainActivity.creatingTempUser = false;
                boolean newUserSelected = updateNewUserEntrance(getCurrentTabIndex());
                updateAudioEntrance(newUserSelected);
                loadBookshelfIfNeeded();
                if (source == 1) {
                    loadAdvertConfig(1);
                }
            }
        }.execute();
    }

    private void checkAppStart() {
        // Debug builds skip the check; otherwise a false result opens the pirate dialog.
        if (AppContast.isDebugModel()) {
            return;
        }
        new AppCheckTask(this) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                if (!t) {
                    SupperActivity.showPirateDialog(MainActivity.this);
                }
            }
        }.execute();
    }

    @Override
    protected Map<String, String> buildShowReadPointMap() {
        // Rebuilt on each call, so only tabs due today appear. One key is checked, chosen by the
        // flow-recommend switch; it is added when the stored yyyyMMdd date differs from today's.
        tabPopupShown.clear();
        String currentDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        if (EventUtil.isFlowRecommendEnabled()) {
            String flowFragmentClassSimpleName = "BookRecommendFragment";
            String flowFragmentLDate = UserManager.getRedPointDate(flowFragmentClassSimpleName);
            if (!currentDate.equals(flowFragmentLDate)) {
                tabPopupShown.put(flowFragmentClassSimpleName, "");
            }
        } else {
            String hotFragmentClassSimpleName = BookHotFragment.class.getSimpleName();
            String hotFragmentLDate = UserManager.getRedPointDate(hotFragmentClassSimpleName);
            if (!currentDate.equals(hotFragmentLDate)) {
                tabPopupShown.put(hotFragmentClassSimpleName, "");
            }
        }
        return tabPopupShown;
    }

    @Override
    protected void onFragmentShow(Fragment f) {
        // Page time is keyed by the fragment's simple class name, both for MobclickAgent and for
        // PageStatUtil.
        String clazzName = f.getClass().getSimpleName();

        MobclickAgent.onPageStart(clazzName);
        PageStatUtil.onPageStart(this, clazzName);
    }

    @Override
    protected void onFragmentHide(Fragment f) {
        // Must pair with onFragmentShow under the same name so page durations close correctly.
        String clazzName = f.getClass().getSimpleName();

        MobclickAgent.onPageEnd(clazzName);
        PageStatUtil.onPageEnd(this, clazzName);
    }


    /**
     * 检查是否应该同步书架数据
     */
    protected void syncBookShelfIfDue() {
        // Interval depends on the network: e.g. a gap of three hours is due on WiFi (two-hour
        // limit) but not on mobile (four-hour limit).
        long lastTime = UserManager.getShelfSyncTime();

        long gap = System.currentTimeMillis() - lastTime;
        boolean due = NetworkUtil.isWifi(this) ? gap >= 1000 * 60 * 120l : gap >= 1000 * 60 * 240l;

        if (due) {
            ReadProgressSyncTask task = new ReadProgressSyncTask(this) {
                @Override
                protected void onSuccess(Boolean t) throws Exception {
                    super.onSuccess(t);
                    // The sync time is saved only when the task reports true, so a failed sync is
                    // tried again on the next due check; local data is refreshed afterwards.
                    if (t != null && t == true) {
                        UserManager.saveShelfSyncTime();
                        LogUtil.d(tag, "Wifi两小时，移动网络4小时同步完成");
                        refreshLocalData();
                    }
                }
            };
            task.execute();
        }
    }

    private void refreshLocalData() {
        // Result is only logged; failures leave local data as it was.
        RefreshLocalDataTask task = new RefreshLocalDataTask(this) {

            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                if (t != null && t == true) {
                    LogUtil.d(tag, "本地数据刷新成功!");
                }
            }
        };
        task.execute();
    }

    protected void syncReadLogIfDue() {
        long lastTime = UserManager.getReadLogSyncTime();
        long now = System.currentTimeMillis();
        // Same two- and four-hour intervals as the shelf sync.
        boolean due = NetworkUtil.isWifi(this) ? now - lastTime >= 1000 * 60 * 120l : now - lastTime >= 1000 * 60 * 240l;
        if (due) {
            SyncReadLogTask task = new SyncReadLogTask(this) {

                @Override
                protected void onSuccess(Boolean t) throws Exception {
                    super.onSuccess(t);
                    // The sync time is saved on any success callback, whatever the boolean result.
                    UserManager.saveReadLogSyncTime();
                }
            };
            task.execute();
        }
    }

    protected void refreshTabIfNewDay() {
        // Compares only the day; the broadcast asks tabs to refresh, and the stored date is not
        // updated here.
        String day = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        String recordDay = UserManager.getTabRefreshDate();
        if (!day.equals(recordDay)) {
            Intent intent = new Intent("com.pelverix.tab.change.action");
            intent.putExtra("handStr", "refresh");
            this.sendBroadcast(intent);
        }
    }

    protected void checkSyncDue() {
        long now = System.currentTimeMillis();
        // The throttle time is set before the other checks, so a call that stops for a temp user
        // or missing account still blocks further calls for 20 minutes.
        if (now - lastSyncTime.get() < 1000 * 60 * 20) {
            return;
        }
        lastSyncTime.set(now);

        refreshTabIfNewDay();
        User user = UserManager.getUser();
        // Only signed-in, non-temporary users with a stored account sync; if the account lookup
        // throws, the sync still proceeds.
        if (user == null || user.isTempUser()) {
            return;
        }
        try {
            AccountManager accountMgr = AccountManager.get(getApplicationContext());
            Account[] accounts = AccountUtils.getAccounts(accountMgr);
            if (accounts == null || accounts.length == 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        syncBookShelfIfDue();
        syncReadLogIfDue();
    }

    private void checkBackupFile() {
        // No restore offer while a restore is already running.
        if (restoring) return;
        File file = new File(PathUtil.getBackupFilePath());
        // A missing or empty backup file means there is nothing to offer.
        if (!file.exists() || file.length() <= 0) {
            return;
        }
        postRunOnUi(new UITask(this) {
            @Override
            public void run() {
                showRestoreDialog();
            }
        });
    }

    private void showRestoreDialog() {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("检查到有墨页阅读的备份文件，是否恢复?").append("\n");
        msgBuilder.append("注意事项：").append("\n");
        msgBuilder.append("(1)恢复过后现有的书籍将替换成备份文件中的书籍").append("\n");
        msgBuilder.append("(2)恢复过程中不能做任何其它操作，如果文件较大则恢复时间会较长，请耐心等待").append("\n");
        msgBuilder.append("(3)恢复成功后，如果书架长时间没有刷新，请退出后重新进入！");

        // Confirm starts the restore; cancel deletes the backup file so the offer is not shown
        // again.
        SupperActivity.showConfirmDialog(this, "书籍恢复", msgBuilder.toString(), null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                restoreBackup();
            }

            @Override
            public void onCancel(Bundle data) {
                File file = new File(PathUtil.getBackupFilePath());
                if (file.exists()) {
                    IOUtil.deleteFile(file);
                }
            }
        });
    }

    public static void markRestorePending() {
        restoreState = 2;
    }

    public static int getRestoreState() {
        return restoreState;
    }

    private void restoreBackup() {
        // Checked again here because the dialog could be confirmed while another restore is
        // running.
        if (restoring) return;
        new RestoreBackupTask(this) {

            @Override
            protected void onSuccess(Boolean t) throws Exception {
                // Any success callback shows the toast, sets state 1 and flags the shelf for a
                // refresh.
                super.onSuccess(t);
                ToastUtil.show(SupperApplication.getInstance(), "恢复成功！");
                restoreState = 1;
                BookShelfFragment.setNeedRefresh(true);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The flag is set before the restore starts, and the progress dialog cannot be
                // cancelled, so back is blocked both here and in onKeyDown.
                restoring = true;
                AlertDialog dialog = MainActivity.this.showProgressDialog("恢复中。。。");
                if (dialog != null) {
                    dialog.setCancelable(false);
                }
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Clears the flag and closes the progress dialog on success or failure.
                super.onFinally();
                restoring = false;
                MainActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 创建选择器效果图，默认无选中
     *
     * @param context
     * @param normalId
     * @param pressId
     * @return
     */
    public static StateListDrawable createStateListDrawable(Context context, int normalId, int pressId) {
        // An id of -1 gives a null drawable for that state.
        StateListDrawable drawable = new StateListDrawable();

        Drawable normal = (normalId == -1 ? null : context.getResources().getDrawable(normalId));

        Drawable pressed = (pressId == -1 ? null : context.getResources().getDrawable(pressId));

        // A StateListDrawable uses the first matching state set, so pressed and selected come
        // before enabled, and the empty set last catches every other state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        drawable.addState(new int[]{}, normal);

        return drawable;
    }

    public static StateListDrawable createSocialDrawable(String unselectedImageFilePath, String selectedImageFilePath) {
        // Falls back to the bundled social icons when either path is empty or either file is
        // missing.
        boolean isEmpty = StringUtil.isEmpty(unselectedImageFilePath) || StringUtil.isEmpty(selectedImageFilePath);
        if (isEmpty) {
            return createStateListDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
        }
        File f1 = new File(unselectedImageFilePath);
        File f2 = new File(selectedImageFilePath);
        if (!(f1.exists() && f2.exists())) {
            return createStateListDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
        }
        StateListDrawable drawable = null;
        try {
            drawable = new StateListDrawable();
            // createFromPath returns null for an unreadable file, which then leaves that state
            // blank rather than falling back.
            Drawable normal = Drawable.createFromPath(unselectedImageFilePath);

            Drawable pressed = Drawable.createFromPath(selectedImageFilePath);

            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            drawable.addState(new int[]{}, normal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null only if building the drawable threw; then the bundled icons are used.
        if (drawable == null) {
            drawable = createStateListDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
        }
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(int strokeWidth, int corner, int strokeColor, int fillColor) {
        // Corner radius and stroke width are used as given, in pixels.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setCornerRadius(corner);
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }

    private void updateTabBarBackground(int tabIndex) {
        // A positive night-mode value selects the darker line color; only the top line is
        // recolored.
        int nightColor = ThemeUtil.getNightMode();
        int bkColor = nightColor > 0 ? Color.parseColor("#E3BB88") : Color.parseColor("#f2f2f2");
        topLine.setBackgroundColor(bkColor);
    }

    /**
     * 启动页面，配置开启时使用渐变动画
     *
     * @param intent
     */
    public void startActivityWithAnim(final Intent intent) {
        super.startActivity(intent);
        // Fades only when config A4 is 1; otherwise the default transition is used.
        if (UserManager.getConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    public void startActivityWithAnimRes(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        // Goes through this class's startActivity, then applies the given animations.
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onClick(View v) {
        // The audio entrance opens the player with a slide-up transition and records both the
        // analytics event and the click stat.
        if (v == audioEntrance) {
            startActivity(AudioPlayActivity.getStartIntent(this));
            overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
            EventUtil.onEventLabel("Listen_TopBtn_Click", "主界面");
            SFHelper.addToDB(buildAudioStatRecord(StatActionType.click));
        } else if (v == newUserEntrance) {
            // The new-user entrance opens the welfare screen, tagged with the current page name
            // and the current tab fragment's tag as source.
            EventUtil.onEventSimple("Newbie_Entry_Click");
            Intent intent = NewcomerWelfareActivity.getStartIntent(this);
            SupperActivity.putFromAddress(intent, getCurrentPageName());
            if (MainActivity.tabChangeListeners != null) {
                try {
                    // Failures while attaching the tab tag are logged, and the screen still opens.
                    SupperActivity.putFromUrlParams(intent, getTabTag(getCurrentTabIndex()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
        }
    }

    public static interface TabSameClickListener {
        /**
         * Called for every registered listener when the already selected tab is clicked again.
         */
        public void onTabSameClick(View v, int currIndex);
    }

    public static interface TabChangeListener {
        /**
         * Index of the tab the fragment belongs to; onTabChanged(int) and getTabTag match on it.
         */
        public int getTabIndex();

        public String getTabTag();

        public void onTabSelected(int currIndex);
    }

    private static class DownloadWatcher implements IWatcherCallback {
        /**
         * Watches one download: it removes itself from the static list when the download ends, and
         * on success either imports a book or installs an APK.
         */
        private final String tag = DownloadWatcher.class.getSimpleName();
        /**
         * Ids of tasks this watcher follows, filled by onCreated and reported through
         * getTaskIdList.
         */
        List<String> taskIds = new ArrayList<>();

        @Override
        public void onSuccess(String taskId, Object result) {
            // The result is expected to be the saved file path as a String.
            onDownloadFinished(taskId, (String) result);
        }

        public DownloadWatcher(Bundle extras) {
            // A null bundle becomes an empty one, so extras can be read without null checks.
            this.extras = extras == null ? new Bundle() : extras;
        }

        private final Bundle extras;

        public void onDownloadFinished(String taskId, String savePath) {
            // Removed first, so the watcher is dropped even when the file turns out unusable.
            MainActivity.downloadWatchers.remove(this);
            if (StringUtil.isEmpty(savePath)) {
                return;
            }
            File df = new File(savePath);
            // A missing or empty file is ignored with no message to the user.
            if (!df.exists() || df.length() <= 0) {
                return;
            }

            // A Book under this key means a book download: the file is imported into that book and
            // APK handling is skipped.
            Serializable serializableBook = extras.getSerializable("ACTION_DOWNLOAD_COMPLETED");
            if (serializableBook != null && serializableBook instanceof Book) {
                try {
                    Book book = (Book) serializableBook;
                    BookImportUtil.importBook(SupperApplication.getInstance(), savePath, book);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }

            // The suffix includes the dot, so only names ending in ".apk", any case, are
            // installed.
            String suffix = IOUtil.getFileSuffix(df);
            if (suffix == null) {
                return;
            }
            if (suffix.equalsIgnoreCase(".apk")) {
                APKUtil.installApk(df, SupperApplication.getInstance());
            }
        }

        @Override
        public void onError(String taskId, Throwable throwable) {
            MainActivity.downloadWatchers.remove(this);
            // The toast is posted to the UI thread because this callback may come from a worker
            // thread.
            SupperApplication.getInstance().postRunOnUi(new UITask(SupperApplication.getInstance(), extras) {
                @Override
                public void run() {
                    String file_name = DownloadWatcher.this.extras.getString("file_name");
                    ToastUtil.show(SupperApplication.getInstance(), file_name + "下载失败", 1);
                }
            });

        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {

        }

        @Override
        public void onCanceled(String taskId) {
            MainActivity.downloadWatchers.remove(this);
        }

        @Override
        public void onCreated(Task task) {
            // Null tasks are ignored; otherwise the id is tracked and a toast confirms the
            // download was queued.
            if (task == null) {
                return;
            }
            taskIds.add(task.getId());
            LogUtil.i(tag, "task id=" + task.getId() + "created");
            Bundle extra = new Bundle();
            extra.putString("task_name", task.getName());
            SupperApplication.getInstance().postRunOnUi(new UITask(null, extra) {
                @Override
                public void run() {
                    String taskName = getExtra().getString("task_name");
                    ToastUtil.show(SupperApplication.getInstance(), taskName + "已加入到下载列表", 1);
                }
            });
        }

        @Override
        public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) {
        }

        @Override
        public int getType() {
            // Fixed type and task kind consumed by the task framework's watcher registry.
            return 1;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public boolean isDisabled() {
            // Always enabled, so the framework never skips this watcher.
            return false;
        }

        @Override
        public List<String> getTaskIdList() {
            return taskIds;
        }
    }

    public static interface KeyDownListener {
        /**
         * Return true to consume the key and stop the remaining listeners and the exit logic.
         */
        boolean onKeyDown2(int keyCode, KeyEvent event);
    }

    private class DatabaseBackupTask implements Runnable {
        /**
         * Runs on its own thread from onDestroy and holds the application context, not the
         * activity.
         */
        private Context context = null;

        public DatabaseBackupTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            File dbFile = context.getDatabasePath("ireader.db");
            String dbPath = dbFile.getAbsolutePath();
            dbFile = new File(dbPath);
            File backDBFile = new File(PathUtil.dbBackupPath);

            boolean result = false;

            // Copying runs only when the database file exists and is non-empty; the result is only
            // logged.
            if (!dbFile.exists() || dbFile.length() <= 0) {
                result = false;
            } else {
                result = IOUtil.copyFile(backDBFile.getAbsolutePath(), dbPath);
            }

            LogUtil.d(MainActivity.this.tag, "database backup=" + result);
        }

    }

    public int getBottomBarHeight() {
        // Before measurement the 49dp fallback is stored, so a later measurement can still
        // overwrite it.
        if (bottomBarHeight == 0) {
            bottomBarHeight = ScreenUtil.dip2px(this, 49);
        }
        return bottomBarHeight;
    }

    public static int getTabWidgetHeight() {
        // The fallback is returned but not stored, and a failure converting dp leaves 0 as the
        // result.
        if (tabWidgetHeight == 0) {
            try {
                return ScreenUtil.dip2px(SupperApplication.getInstance(), 49);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return tabWidgetHeight;
    }

    public static View createPlaceholderView(Context context) {
        // Transparent spacer as tall as the tab bar, with list layout params so list views can use
        // it to keep content clear of the bottom tabs.
        View v = new View(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getTabWidgetHeight());
        v.setLayoutParams(lp);
        v.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }

    /**
     * get the status bar height
     *
     * @param activity the activity
     * @return the status bar height
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension; 0 when the resource does not exist.
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    public static void enqueueLandModel(MsgLandModel model) {
        // Synchronized on the list itself, matching dispatchLandModels, so enqueue and drain never
        // overlap.
        synchronized (pendingLandModels) {
            pendingLandModels.add(model);
        }
    }

    private void dispatchLandModels() {
        try {
            MsgLandModel landModel = null;
            synchronized (pendingLandModels) {
                // Each model is handled while the lock is held; if one throws, draining stops and
                // the rest wait for the next dispatch.
                while ((landModel = pendingLandModels.poll()) != null) {
                    LandUtil.handLand(this, landModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadUserIcon(final ImageView icon, StringBuffer iconUrlBuffer) {
        User user = UserManager.getUser();
        // When the user center shows a default icon there is nothing to load.
        if (UserCenterFragment.showDefaultIcon(user, icon)) {
            return;
        }
        if (user == null) {
            return;
        }

        String userIconUrl = user.getUserIconURL();
        if (StringUtil.isEmpty(userIconUrl)) {
            return;
        } else {
            // The buffer carries the last URL between calls; after a new load it is cleared and
            // set to the built URL.
            if (iconUrlBuffer.toString().equals(userIconUrl)) {
                return;
            }
        }
        String targetUrl = ApiClient.buildApiUrl(userIconUrl);
        AppInitializer.displayUserIcon(targetUrl, user, icon);
        if (iconUrlBuffer.length() > 0) {
            iconUrlBuffer.delete(0, iconUrlBuffer.length());
        }
        iconUrlBuffer.append(targetUrl);
    }

    private static class PlayerStateListener extends Player.DefaultEventListener {
        private final WeakReference<MainActivity> activityRef;

        public PlayerStateListener(MainActivity a) {
            activityRef = new WeakReference<MainActivity>(a);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);
            final MainActivity a = activityRef.get();
            // Ignored once the activity is gone or destroyed, since the reference is weak.
            if (a == null || a.isSelfDestoryed()) {
                return;
            }
            try {
                // Player changes refresh both entrances so the audio entrance appears or hides as
                // playback starts or stops.
                boolean newUserSelected = a.updateNewUserEntrance(a.getCurrentTabIndex());
                a.updateAudioEntrance(newUserSelected);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class NewUserDialogWorker extends Worker {
        private WeakReference<MainActivity> activityRef;

        public NewUserDialogWorker(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            // Shows the new-user dialog on the activity held by the weak reference.
            activityRef.get().showNewUserDialog();
        }
    }

    private void checkActivityPopup() {
        new HuoDongTask(this) {

            @Override
            protected void onSuccess(List<HuoDongModel> t) throws Exception {
                super.onSuccess(t);
                // Only the first model is used; empty or null lists show nothing.
                if (t == null || t.size() == 0) {
                    return;
                }
                HuoDongModel model = t.get(0);
                if (model != null) {
                    activityModel = model;
                    loadActivityImage();
                }
            }
        }.execute();
    }

    private void loadActivityImage() {
        if (activityModel != null) {
            String imgUrl = activityModel.getImgUrl();
            String to = "id";
            // The image is cached under a name built from the MD5 of its URL, so the same URL
            // reuses one local file.
            String localImgPath = AppInitializer.buildImageUri(imgUrl, to, "huo_dong_" + MD5Util.getMD5(imgUrl) + ".jpgx");

            ImageLoader.getInstance().loadImage(localImgPath, AppInitializer.getImageOptions(0), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The dialog is queued only after the image is loaded; on failure no popup is
                    // shown.
                    if (loadedImage == null) {
                        return;
                    }
                    activityBitmap = loadedImage;
                    landWorker = new ActivityDialogWorker(MainActivity.this);
                    // Queued through WorkerManager rather than shown at once, and the dialog's
                    // dismiss calls onComplete on it.
                    WorkerManager.getInstance().add(landWorker);
                }
            });
        }
    }

    private void showActivityDialog() {
        if (activityModel != null) {
            final String actMsg = activityModel.getIntro();
            SupperActivity.showActivityDialog(getActivityContext(), activityBitmap, actMsg, new ProxyOnClickListener.DialogCallBack() {

                @Override
                public void onOK(Bundle data) {
                    // 上报sf
                    MsgLandModel landModel = activityModel.getLand();
                    // Confirming opens the popup's landing target, tagged with its source and the
                    // popup model as JSON params.
                    if (landModel != null) {
                        landModel.setSf(SF.create("027"));
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("_s_from_m_address_e_", StatPageType.tan_chuang.name());
                        params.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(activityModel));
                        landModel.setTempIntentData(params);
                        LandUtil.handLand(getActivityContext(), landModel);
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Popup_Click", actMsg + "+" + "OK");
                    EventUtil.onEventMap(getActivityContext(), "Popup_Click", map);
                    // The bitmap is recycled after either button, so the dialog cannot be shown
                    // again with the same image.
                    if (activityBitmap != null) {
                        activityBitmap.recycle();
                    }
                }

                @Override
                public void onCancel(Bundle data) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Popup_Click", actMsg + "+" + "Exit");
                    EventUtil.onEventMap(getActivityContext(), "Popup_Click", map);
                    if (activityBitmap != null) {
                        activityBitmap.recycle();
                    }
                }
            }, null).setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    landWorker.onComplete();
                }
            });

            // 上报sf
            StatRecord statRecord = StatRecord.getNewInstance();
            statRecord.setPage(StatPageType.tan_chuang.name());
            statRecord.setParentPage(null);
            statRecord.setPageParams(GsonUtil.getGson().toJson(activityModel));
            statRecord.setAction(StatActionType.view.name());
            statRecord.setTarget(StatPageType.page_self.name());
            SFHelper.addToDB(statRecord);

            // 上报埋点
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Popup_PV", actMsg);
            EventUtil.onEventMap(getActivityContext(), "Popup_PV", map);
        }
    }

    private Activity getActivityContext() {
        // Returns this activity, used in place of MainActivity.this inside the dialog callbacks.
        return this;
    }

    public static class ActivityDialogWorker extends Worker {
        private WeakReference<MainActivity> activityRef;

        public ActivityDialogWorker(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            // Shows the activity popup through the weakly held activity.
            activityRef.get().showActivityDialog();
        }
    }

    public static class UpdateDialogWorker extends Worker {
        private WeakReference<MainActivity> activityRef;
        /**
         * Version data kept until the worker runs, then passed to showUpdateDialog.
         */
        private final VersionItem item;

        public UpdateDialogWorker(MainActivity activity, VersionItem item) {
            activityRef = new WeakReference<MainActivity>(activity);
            this.item = item;
        }

        @Override
        public void run() {
            activityRef.get().showUpdateDialog(item);
        }
    }

    private void checkAppVersion() {
        // Runs without a loading indicator; the chain below leads to the update dialog or the
        // activity popup.
        new AppVersionTask(this) {

            @Override
            protected boolean isShowLoading() {
                return false;
            }

            @Override
            protected void onSuccess(AppVersion t) throws Exception {
                super.onSuccess(t);
                if (t == null) {
                    return;
                }
                if (!t.isExist()) {
                    return;
                }
                VersionItem versionItem = t.getVersionInfo();

                if (versionItem == null) {
                    return;
                }
                float cVer = versionItem.getVersion();
                // A newer server version clears the ignored flag; e.g. stored 3.1 and server 3.2
                // resets it, so a dialog dismissed for 3.1 shows again for 3.2.
                if (cVer > UserManager.getLatestVersion()) {
                    UserManager.setUpdateIgnored(false);
                    UserManager.saveLatestVersion(cVer);
                }
                // Forced updates (type 1) are shown even when the user chose to ignore updates.
                if (versionItem.getType() != 1) {
                    if (UserManager.isUpdateIgnored()) {
                        return;
                    }
                }
                hasUpdate = true;
                updateWorker = new UpdateDialogWorker(MainActivity.this, versionItem);
                WorkerManager.getInstance().add(updateWorker);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure, so any check that queued no update goes on to the
                // activity popup.
                if (!hasUpdate) {//没有更新
                    checkActivityPopup();
                }
            }

        }.execute();
    }

    private void showReadTimeExchangeDialog() {
        final AlertDialog dialog = LightAlertDialog.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);
        // Same show-then-setContentView order as the update dialog, so the wired view replaces
        // AlertDialog's own layout.
        dialog.setView(getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null));
        dialog.show();
        dialog.getWindow().setContentView(view);
        ImageView ivGo = (ImageView) view.findViewById(R.id.dialog_read_time_ex_lai);//去看看
        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(ReadTimeExChangeActivity.getStartIntent(MainActivity.this));
                EventUtil.onEventLabel("Reading_Time_Popups", "去兑换");
            }
        });
        ImageView ivClose = (ImageView) view.findViewById(R.id.dialog_read_time_ex_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventUtil.onEventLabel("Reading_Time_Popups", "关闭");
            }
        });
    }

    private boolean updateNewUserEntrance(int index) {
        // Returns true only when the entrance should show: current tab 0 or 1 and a new user.
        // Every other case hides it, and false is returned.
        if (newUserEntrance == null) {
            return false;
        }
        if (isNewUserFeatureEnabled()) {
            return false;
        }
        // The first call records whether the screen was opened from the hobby choice flow.
        boolean fromHobbyChoice = getIntent().getBooleanExtra("is_from_hobby_choice", false);
        int newUserState = newUserEntranceState.get();
        if (newUserState == -1) {
            newUserEntranceState.set(fromHobbyChoice ? 1 : 0);
        }
        if (index == 0 || index == 1) {
            User user = UserManager.getUser();
            if (user == null || !user.isNewUser()) {
                if (newUserEntrance.getVisibility() != View.INVISIBLE) {
                    newUserEntrance.setVisibility(View.INVISIBLE);
                }
            } else {
                return true;
            }
        } else {
            if (newUserEntrance.getVisibility() != View.INVISIBLE) {
                newUserEntrance.setVisibility(View.INVISIBLE);
            }
        }
        // Uses the value read before the update above, so a first call that does not return true
        // leaves the state at -2.
        if (newUserState == -1) {
            newUserEntranceState.set(-2);
        }
        return false;
    }

    private void scheduleEntranceAnimation() {
        // The animation starts 500 ms later on the task handler, and the entrance is then marked
        // as animated.
        AsyncTask.getTaskHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtil.startAnimation(newUserEntrance);
                UserManager.markEntranceAnimated();
            }
        }, 500);
    }

    public static void addTabSameClickListener(TabSameClickListener listener) {
        // Nulls are ignored; the list is static, so listeners stay registered across activity
        // instances.
        if (listener != null) {
            MainActivity.tabSameClickListeners.add(listener);
        }
    }

    @Override
    protected void onTabSameClick(View v, int currIndex) {
        if (MainActivity.tabSameClickListeners.size() == 0) {
            return;
        }
        // Every listener is told, whichever tab it belongs to.
        for (TabSameClickListener l : MainActivity.tabSameClickListeners) {
            l.onTabSameClick(v, currIndex);
        }
    }

    public int getTabIndexByClass(Class<?> clazz) {
        // Looks the tab up by simple class name; an unknown class gives 0, the same value as the
        // shelf tab.
        int index = 0;
        try {
            index = mTabs.get(clazz.getSimpleName()).getTabIndex();
        } catch (Exception ex) {
        }
        return index;
    }

    /**
     * @param tabIndex
     * @return 是否加上了推荐页
     */
    private boolean connectHwAndAddRecommend(int tabIndex) {
        boolean flag = false;
        // On the channel this flag selects, a static connectHw(Activity) method is called by
        // reflection, and any failure is only logged.
        if (EventUtil.isHwChannel()) {
            String hw = "com.hw.HwConstant";
            String connectHw = "connectHw";
            try {
                Class<?> clazz = Class.forName(hw);
                Method method = clazz.getDeclaredMethod(connectHw, Activity.class);
                method.invoke(null, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (EventUtil.isFlowRecommendEnabled()) {
            // The recommend fragment and its tab icon come by reflection; flag turns true only
            // when both the class and its drawable method work.
            String recommendFragmentClassName = "com.xsmfdq.fragment.BookRecommendFragment";
            try {
                Class<?> clazz = Class.forName(recommendFragmentClassName);
                Method method = clazz.getDeclaredMethod("getFlowTabStateDrawable", Context.class);
                StateListDrawable flowTabStateDrawable = (StateListDrawable) method.invoke(null, this);
                addTab("推荐", flowTabStateDrawable, tabIndex, clazz, null);
                flag = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }

    public void setNewUserEntranceDimmed(boolean dimmed) {
        if (newUserEntrance == null) {
            return;
        }
        if (dimmed) {
            // Half transparent when dimmed, fully opaque otherwise.
            newUserEntrance.setAlpha(0.5f);
        } else {
            newUserEntrance.setAlpha(1f);
        }
    }

    private void configWebView(WebView webView) {
        // Mixed content is never allowed on API 21+, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置js支持
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //设置编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //存储支持
        webView.getSettings().setDomStorageEnabled(true);

        //设置缓存存放地址
        webView.getSettings().setAppCachePath(MainActivity.this.getActivityContext().getCacheDir().getAbsolutePath());

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        //设置交互段类
        String jsInterfaceName = "android_hostsdk";
        // The chrome client exposes HostSdkScope to page scripts under the name android_hostsdk.
        webView.setWebChromeClient(new BaseWebViewChromeClient(jsInterfaceName,HostSdkScope.class));
    }

    /**
     * 注册播放器监听器
     */
    private void registerAudioListener() {
        AudioPlayer audioPlayer = AudioPlayService.getPlayer();
        // Nothing is registered if no player exists yet at resume time.
        if (audioPlayer == null || playerListener == null) {
            return;
        }
        audioPlayer.addListener(playerListener);
    }

    /**
     * 取消播放器监听器
     */
    private void unregisterAudioListener() {
        AudioPlayer audioPlayer = AudioPlayService.getPlayer();
        if (audioPlayer == null || playerListener == null) {
            return;
        }
        audioPlayer.removeListener(playerListener);
    }

    private StatRecord buildAudioStatRecord(StatActionType saType) {
        // Returns null when nothing is playing, and callers pass the result straight to
        // SFHelper.addToDB.
        if (AudioPlayService.getPlayer() == null || AudioPlayService.getPlayer().getCurrentItem() == null) {
            return null;
        }
        // 上报sf
        StatRecord statRecord = StatRecord.getNewInstance();

        statRecord.setPage(StatPageType.ting_shu_bo_fang_ye_xuan_fu_ru_kou.name());
        statRecord.setParentPage(SupperActivity.getPageTextFromIntent(getIntent()));
        Map<String,String> map = new HashMap<>();
        map.put("book_id", AudioPlayService.getPlayer().getCurrentItem().getBookId());
        statRecord.setPageParams(GsonUtil.getGson().toJson(map));
        statRecord.setAction(saType.name());
        Map<String,String> am = new HashMap<>();
        am.put("pageName", "主界面");
        statRecord.setActionParams(GsonUtil.getGson().toJson(am));
        statRecord.setTarget("听书悬浮_button");
        return statRecord;
    }

    /**
     * 用来设置 底部 bottomLayout 的隐藏和显示，参数为 true 时隐藏
     * @param hide
     */
    public void setBottomLayoutHidden(boolean hide){
        // The gradient above the bar always follows the bar's visibility.
        bottomLayoutContainer.setVisibility(hide?View.GONE:View.VISIBLE);
        bottomLayoutGradient.setVisibility(bottomLayoutContainer.getVisibility());
    }

    /**
     * 是否开启新用户功能
     * @return
     */
    public static boolean isNewUserFeatureEnabled(){
        // Returns false, so loadBookshelfIfNeeded stops at once and updateNewUserEntrance
        // continues past its feature check.
        return false;
    }

    private void loadBookshelfIfNeeded() {
        // Runs only with the new-user feature on, when the shelf was not loaded yet and no load is
        // running.
        if (!isNewUserFeatureEnabled()) {
            return;
        }
        if (UserManager.isBookShelfLoaded()) {
            return;
        }
        if (bookLoading) {
            return;
        }
        bookLoading = true;
        new BookShelfLoadTask(this) {
            @Override
            protected void onSuccess(Void t) throws Exception {
                super.onSuccess(t);
                // The shelf is refreshed only when the load produced at least one book.
                if (getBookCount() > 0) {
                    BookShelfFragment.refreshShelf();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                bookLoading = false;
            }
        }.execute();
    }

    private StatRecord buildStatRecord(StatActionType saType, Object extra, String target) {
        // Stat record for the main page; a non-null extra is serialized to JSON as the action
        // params.
        StatRecord statRecord = StatRecord.getNewInstance();

        statRecord.setPage(StatPageType.main.name());
        statRecord.setParentPage(null);
        String itemJsonParams = getPageParams();
        statRecord.setPageParams(itemJsonParams);
        statRecord.setAction(saType.name());
        if (extra != null) {
            String actionParams = GsonUtil.getGson().toJson(extra);
            statRecord.setActionParams(actionParams);
        }
        statRecord.setTarget(target);
        return statRecord;
    }

    private String getPageParams() {
        return null;
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        try {
            // setFactory may be set only once per inflater, so the custom factory is installed
            // only when none exists; other services go straight to super.
            if (name != null && name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
                LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
                if (inflater != null && inflater.getFactory() == null) {
                    inflater.setFactory(new LayoutInflaterFactory());
                }
                return inflater;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getSystemService(name);
    }


    //新用户弹窗
    private void showNewUserDialog() {
        newUserDialog = LightAlertDialog.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_user_entrance, null);
        // Same show-then-setContentView order as the other dialogs so the wired view is the one
        // displayed.
        newUserDialog.setView(getLayoutInflater().inflate(R.layout.dialog_new_user_entrance, null));
        newUserDialog.show();
        newUserDialog.getWindow().setContentView(view);
        ImageView ivClose = (ImageView) view.findViewById(R.id.dialog_new_user_trance_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newUserDialog.dismiss();
            }
        });
        newUserOpenView = (ImageView) view.findViewById(R.id.dialog_new_user_trance_open);
        newUserOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewUserOpenClicked();
            }
        });
        TextView tvLogin = (TextView) view.findViewById(R.id.dialog_new_user_trance_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Any dismissal marks the dialog as shown for the current user, completes the worker if
        // set and reveals the entrance.
        newUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserManager.setNewUserDialogShown(getCurrentUserId(), true);
                if (newUserWorker != null) {
                    newUserWorker.onComplete();
                }
                newUserEntrance.setVisibility(View.VISIBLE);
            }
        });
    }

    private String getCurrentUserId() {
        User user = UserManager.getUser();
        // Returns an empty string when no user exists.
        return user == null ? "" : user.getUserID();
    }

    private void onNewUserOpenClicked() {
        // The button spins endlessly until the gift task finishes, when onFinally ends the
        // animation.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(newUserOpenView, "rotationY", 0.0F, 360.0F);
        animator.setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
        new NewUserGiftTask(this) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                // Only a true result stores the gift state, closes the dialog and opens the
                // welfare screen.
                if (t != null && t) {
                    User user = UserManager.getUser();
                    if (user != null) {
                        UserManager.setNewUserGiftState(user.getUserID(), "true");
                    }
                    if (newUserDialog != null) {
                        newUserDialog.dismiss();
                    }
                    openNewcomerWelfare();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                newUserOpenView.clearAnimation();
                animator.end();
            }
        }.execute();
    }

    private void openNewcomerWelfare() {
        // Tags the intent with the current page and the current tab fragment's tag, like the
        // entrance click.
        Intent intent = NewcomerWelfareActivity.getStartIntent(getActivityContext());
        SupperActivity.putFromAddress(intent, getCurrentPageName());
        if(MainActivity.tabChangeListeners!=null){
            try{
                SupperActivity.putFromUrlParams(intent,getTabTag(getCurrentTabIndex()));
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }

    private String getCurrentPageName() {
        // Tab 0 reports as the shelf page; any other tab reports as the featured page.
        String name = StatPageType.jin_xuan.name();
        if (mTabHost.getCurrentTab() == 0) {
            name = StatPageType.shu_jia.name();
        }
        return name;
    }

    /**
     * 指定渠道下提交所有未完成的订单
     */
    private void commitLostOrders() {

        String channel = SupperApplication.getChannelName();
        // Only these channel names proceed; the call reaches commitAllLoseOrder(Activity) by
        // reflection, and any failure is only logged.
        if (!("aireader_gg_sxyjxsydq".equalsIgnoreCase(channel) || "aireader_xsmfdq_google".equalsIgnoreCase(channel) || "b2_AIReader_collection".equalsIgnoreCase(channel))) {
            return;
        }
        String ggPayProxy = "com.gg.play.GGPayProxy";
        String commitAllLoseOrder = "commitAllLoseOrder";
        try {
            Class<?> clazz = Class.forName(ggPayProxy);
            Method method = clazz.getDeclaredMethod(commitAllLoseOrder, Activity.class);
            method.invoke(null, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results go to the share SDK before this screen's own check.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_SETTINGS) {
            //设置跳转返回。
            String[] perms = new String[permissionsToRequest.size()];
            if (EasyPermissions.hasPermissions(this, permissionsToRequest.toArray(perms))) {
            }
        }
    }

    public void requestPermissionsIfNeeded() {
        // The request count is stored across launches; after two requests no further system dialog
        // is shown.
        int n = UserManager.getPermissionRequestCount();
        LogUtil.e("GdtAdvConfig", "startRequestPermission(),n=" + n);
        if (n >= 2) {//如果请求超过了两次
            return;
        }
        permissionsToRequest.clear();
        if (!EasyPermissions.hasPermissions(this, readPhoneStatePermission)) {
            permissionsToRequest.add(readPhoneStatePermission);
        }

        // Storage is requested only after the first advert-config load set the flag.
        if (storagePermissionNeeded.get()) {
            if (!EasyPermissions.hasPermissions(this, writeStoragePermission)) {
                permissionsToRequest.add(writeStoragePermission);
            }
        }
        int len = permissionsToRequest.size();
        if (len == 0) {
            return;
        }
        String[] arr = new String[len];
        arr = permissionsToRequest.toArray(arr);
        // The count is raised before the request, so the stat page name carries the new value;
        // e.g. the first request is recorded with suffix 1.
        UserManager.increasePermissionRequestCount();
        EasyPermissions.requestPermissions(this, permissionRationale, permissionRequestCode, arr);
        LogUtil.e("GdtAdvConfig", "startRequestPermission(),arr=" + GsonUtil.getGson().toJson(arr));
        int nn = UserManager.getPermissionRequestCount();
        SFHelper.addToDB(buildStatRecord(StatActionType.view, buildPermissionParams(permissionsToRequest), StatPageType.page_self.name())
                .setPage("系统请求权限弹框-" + nn));
    }

    private Map<String, String> buildPermissionParams(List<String> perms) {
        Map<String, String> map = new HashMap<>();
        String v = GsonUtil.getGson().toJson(perms);
        // Strips the JSON array brackets; e.g. ["a","b"] becomes "a","b".
        v = v.replace("[", "");
        v = v.replace("]", "");
        map.put("permissions", v);
        return map;
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Records the grant against the current request count.
        LogUtil.e("GdtAdvConfig", "onPermissionsGranted(),perms=" + GsonUtil.getGson().toJson(perms));
        int n = UserManager.getPermissionRequestCount();
        SFHelper.addToDB(buildStatRecord(StatActionType.click, buildPermissionParams(perms), "允许_button")
                .setPage("系统请求权限弹框-" + n));


    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtil.e("GdtAdvConfig", "onPermissionsDenied(),perms=" + GsonUtil.getGson().toJson(perms));
        if (permissionRequestCode == requestCode) {
            int n = UserManager.getPermissionRequestCount();
            SFHelper.addToDB(buildStatRecord(StatActionType.click, buildPermissionParams(perms), "拒绝_button")
                    .setPage("系统请求权限弹框-" + n));
            // Only results for this screen's request code are handled; the rationale dialog is
            // offered only while fewer than two requests were made.
            if (n < 2) {
                showPermissionRationale(perms);//请求次数少于两次时继续询问。
            }
        }
    }

    private void showPermissionRationale(final List<String> perms) {
        SFHelper.addToDB(buildStatRecord(StatActionType.view, buildPermissionParams(perms), StatPageType.page_self.name())
                .setPage("温馨提示弹窗"));

        SupperActivity.showConfirmDialog(this, "温馨提示", permissionRationale, null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                SFHelper.addToDB(buildStatRecord(StatActionType.click, buildPermissionParams(perms), "允许_button")
                        .setPage("温馨提示弹窗"));
                // Permanently denied permissions can only be granted in the system settings, so
                // confirm opens the app-details screen; otherwise the request is made again.
                if ( EasyPermissions.somePermissionPermanentlyDenied(MainActivity.this, perms)) {
                    MainActivity.this.startActivityForResult(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null)),
                            REQUEST_APP_SETTINGS);//跳转到系统Settings界面。
                } else {
                    MainActivity.this.requestPermissionsIfNeeded();
                }
            }

            @Override
            public void onCancel(Bundle bundle) {
                SFHelper.addToDB(buildStatRecord(StatActionType.click, buildPermissionParams(perms), "拒绝_button")
                        .setPage("温馨提示弹窗"));
            }
        }, "取消", "去授权");
    }

    private void loadAdvertConfig(int source) {
        // A load already in flight makes this call a no-op.
        if (loadingAdvertConfig) {
            return;
        }

        loadingAdvertConfig = true;
        new LoadAdvertConfigTask(this){

            @Override
            protected void onSuccess(RespAdvertConfig t) throws Exception {
                super.onSuccess(t);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure: clears the guard, enables the storage request and
                // starts the permission flow.
                super.onFinally();
                loadingAdvertConfig = false;
                storagePermissionNeeded.set(true);
                requestPermissionsIfNeeded();
            }


        }.execute();
    }
}
