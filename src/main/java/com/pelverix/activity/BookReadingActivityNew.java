/*
 * Runs the reading screen for one book at a time. onCreate wires the views to this activity and
 * passes the "book" extra to validateBook, whose LoadBookByIdTask settles curBook and calls
 * openBookRecord; that may refresh the chapter list before openBook starts a BookOpenInitTask. The
 * ChapterHelper it yields goes to setReaderHelper, which stores the chapter list, hands the helper
 * to readerView and refreshes title and progress; the ReaderCallback page methods repeat that
 * refresh and resume speech. Reading aloud runs through ttsHelper, and each completion enters
 * handleSpeechError to speak the next sentence or turn the page. Load errors go through
 * handleException into purchase screens. Static fields (readerStyle, chapterList, buyHistory,
 * readerListeners, currentBookId, lastActivityCode) outlive this instance, and onDestroy clears
 * several of them.
 */
package com.pelverix.activity;
import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.task.ReadingTaskManager;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventUtil;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.SharePreTextView;
import com.qq.e.ads.banner.BannerView;
import skin.ServiceLocator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.inject.InjectView;
import android.os.Handler;
import android.os.Message;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.core.ReaderCallback;
import com.pelverix.db.ProgressDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadBookByIdTask;
import com.pelverix.task.ReadRecordHelper;
import com.pelverix.task.ChapterUpdateTask;
import com.pelverix.task.online.UpdateChapterListTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.ReglexUtil;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import org.apache.http.conn.ConnectTimeoutException;
import android.app.Activity;
import android.provider.Settings;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.BookTaskQueue;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.EyeModeUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import android.view.MotionEvent;
import com.core.sdk.core.BaseEvent;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.BookClub;
import com.pelverix.util.LandUtil;
import android.view.WindowManager;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.DateUtil;
import com.pelverix.core.FontThemeRepository;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.util.BrightnessUtil;
import android.view.animation.Animation;
import android.widget.Toast;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.task.AddNoteTask;
import com.pelverix.util.AnimationUtil;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import android.accounts.Account;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.event.NetWorkEvent;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.task.BatchDownloadAllTask;
import com.pelverix.task.BookExistsCheckTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.LoadBuyHistoryTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StatUtil;
import app.api.BookApi;
import java.io.File;
import android.accounts.OperationCanceledException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.CheckBookBoughtTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import android.animation.ObjectAnimator;
import com.pelverix.task.CommentCountTask;
import com.pelverix.task.RefreshBookTask;
import com.pelverix.task.BatchBuyTask;
import android.view.LayoutInflater;
import app.api.ApiClient;
import com.google.zxing.WriterException;
import com.pelverix.util.AppInitializer;
import com.pelverix.util.ViewCapture;
import com.lg.qrcode.sample.CaptureActivity;
import java.io.Serializable;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.resp.RespAdvertConfig;
import com.pelverix.task.BookCouponUtil;
import com.pelverix.task.BookDuiHuanUtil;
import com.pelverix.task.JXTitleLoadTask;
import com.pelverix.task.LoadAdvertConfigTask;
import com.pelverix.task.RecConfigLoadTask;
import com.pelverix.task.ShareUrlTask;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.util.permission.PermissionCallback;
import com.pelverix.util.permission.PermissionManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.util.AdError;
import java.util.Locale;
import pub.devrel.easypermissions.EasyPermissions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.iflytek.cloud.InitListener;

/**
 * 阅读页面
 * 用于显示的新版本阅读界面
 * 1. 使用 SimpleReaderView 渲染阅读内容
 * 2. 使用 SelectionView 选择文字
 * Reading screen that keeps one open book; extends R2cActivity and is the listener for its own
 * views, the reader view, the seek bars and the radio groups.
 */
@SuppressWarnings("all")
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, com.pelverix.core.ReaderCallback, ReaderEventListener,
        ReaderStateListener {

    /**
     * Extra key read in onActivityResult when the single-chapter purchase screen (request
     * PAGE_RESULT) returns RESULT_OK; its value is the chapter index to open next, defaulting to 0
     * when absent.
     */
    public static final String START_CHAPTER_ID_INDEX = "start_chapter_id_index";
    /**
     * Handler code posted 600 ms after the system bars reappear on pre-KitKat immersive devices;
     * executeMessage answers it with hideSystemUi so the bars go away again.
     */
    private final int msgHideUi=-13;

    static final int REQUEST_CODE_READING = 34;

    @Override
  protected int getContentView() {
        return R.layout.act_book_reading;
    }

    /**
     * Night mode uses the dark col_101418 colour and day mode plain black. Nothing happens unless
     * EventUtil reports status bar colouring support. onClick calls this again after the night
     * toggle so the bar follows the new mode.
     */
    @Override
    protected void applyStatusBarColor() {
        if (EventUtil.isStatusBarColorSupported()) {
            EventUtil.setStatusBarColor(getWindow(), isNightMode() ? getResources().getColor(R.color.col_101418) : Color.BLACK);
        }
    }

    /**
     * Cached once in onCreate from isImmersiveSupported; onStart re-applies the immersive flags on
     * every start while it is true, because coming back to the activity can leave the bars
     * showing.
     */
    boolean immersive=false;

  /**
   * Order matters here. Database status and the shared buy history are reset before any book is
   * loaded, so nothing from the previous book leaks in. Listeners, the battery receiver and system
   * UI flags are set up next. Only then is the intent read and the book load started, and the
   * title and advert loads come last.
   */
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    init();

    MyAppWidgetProviderNew.handleLaunchIntent(getIntent());

    immersive=isImmersiveSupported(this);

    // Puts bookDbStatus back to unknow so handleExit cannot act on a status left by an earlier
    // book until checkDbStatus runs again.
    resetDbStatus();

    // buyHistory is static and shared by every instance, so purchases recorded for a previously
    // read book are dropped before this book loads.
    clearBuyHistory();


    ReadingTaskManager.prepare();

        // The loading overlay takes the theme background before any content loads, so the first
        // frame already matches the reader colours.
        applyReaderBackground();
        // The two handle images and the selection canvas are given to the reader view, which
        // positions them while the user selects text.
        readerView.setSelectView(selectionStartImage, selectionEndImage, selectionView);
        // This activity receives the selection actions (copy, note, highlight, translate, share,
        // delete) through the onCopyText, onAddNote, onHighLight, onTranslate, onShareClick and
        // onDeleteRecord callbacks below.
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);
        shareHelper = new com.pelverix.activity.ShareHelper(this);
        shareHelper.setShareSource(5);


        styleRoot.setOnClickListener(this);
        fontSizeReduceView.setOnClickListener(this);
        fontSizePlusView.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);

        styleContentGroup.setOnClickListener(this);


        // The stored alpha is turned back into slider progress with the inverse of the formula in
        // onProgressChanged (alpha = 0.5 - 0.005 * progress). For example, alpha 0.3 gives (0.5 -
        // 0.3) / 0.005 = 40, alpha 0.5 gives 0 and alpha 0 gives 100.
        float pageAlpha = UserManager.getPageAlpha();
        int currentAlphaInt = (int)((0.5f - pageAlpha) / 0.005f);

        topPanel.setAlpha(pageAlpha);
        daySeekBar.setProgress(currentAlphaInt);
        daySeekBar.setOnSeekBarChangeListener(this);


        // The day and night sliders get the same progress so switching modes shows the same
        // position; onProgressChanged keeps them in step afterwards.
        styleNightSeekBar.setProgress(currentAlphaInt);
        styleNightSeekBar.setOnSeekBarChangeListener(this);


        bottomMenuRoot.setOnClickListener(this);
        bottomMenuDir.setOnClickListener(this);
        menuNightView.setOnClickListener(this);
        bottomMenuOptionsView.setOnClickListener(this);
        bottomMenuYunyin.setOnClickListener(this);
        bottomMenuComments.setOnClickListener(this);
        menuTopLeftLayout.setOnClickListener(this);
        chapterPreView.setOnClickListener(this);
        chapterNextView.setOnClickListener(this);
        progressDaySeekBar.setOnSeekBarChangeListener(this);
        progressNightSeekBar.setOnSeekBarChangeListener(this);

        yuyinMenuRoot.setOnClickListener(this);
        ttsDaySeekBar.setOnSeekBarChangeListener(this);
        yuyinNightSeekBar.setOnSeekBarChangeListener(this);

        initSpeakerViews();

        // closeReader removes this listener before stopTimer unchecks the buttons, and
        // toggleVoicePanel attaches it again whenever the voice panel opens.
        timerRadioGroup.setOnCheckedChangeListener(this);
        yuyinExitView.setOnClickListener(this);

        bottomMenuMore.setOnClickListener(this);


        // The receiver is registered for the sticky battery broadcast, so it gets the current
        // level straight away; onDestroy unregisters it.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        BookReadingActivityNew.this.registerReceiver(batteryReceiver, batteryFilter);


        // On KitKat and later SYSTEM_UI_FLAG_IMMERSIVE keeps the navigation bar hidden while the
        // user interacts. Jelly Bean to KitKat only gets the layout and hide-navigation flags, and
        // older versions get HIDE_NAVIGATION alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            BookReadingActivityNew.this.readerView.setSystemUiVisibility(flag);
        } else {
            BookReadingActivityNew.this.readerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }



        buyButton.setOnClickListener(this);


        // Registers this activity in the static listener list; getReaderListener returns the first
        // entry, buyBook reads the user id through it, and onDestroy clears the list.
        addReaderListener(this);



        // Both speech-speed sliders start from the saved speed; onStopTrackingTouch writes the new
        // speed back and applies it to a running ttsHelper.
        int ttsSpeed=UserManager.getTtsSpeed();
        ttsDaySeekBar.setProgress(ttsSpeed);
        yuyinNightSeekBar.setProgress(ttsSpeed);





        shareBottomLayout.setOnClickListener(this);


        try{

            // Only pre-KitKat devices with immersive support take this path. Their listener
            // re-hides the bars 600 ms after they become visible (visibility 0) and also toggles
            // the bottom menu.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {

                if (isImmersiveSupported(this)) {
                    setupImmersiveStatusBar();

                    getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // system bars became visible again: hide them after a short delay
                            if (visibility == 0) {
                                sendEmptyMessageDelayed(msgHideUi, 600);
                                toggleBottomMenu();
                            }

                        }
                    });

                }

            }

        }catch (Exception e){e.printStackTrace();}


        // The skin manager is attached to the root view so applySkin and changeMode reach these
        // views; onDestroy detaches it.
        ServiceLocator.getInstance().attach(getGlobalView());

    // The night toggle icon starts in the selected state when ReaderStyle reports night mode.
    nightImageView.setSelected(isNightMode());

        Intent i=getIntent();

        String action=i.getAction();

        // Only the two actions built by buildIntent, buildIntentById and buildOpenInIntent are
        // acted on here. Any other action is ignored without a message, unlike in handleIntent.
        if(BookReadingActivityNew.actionNormalDefault.equalsIgnoreCase(action)||BookReadingActivityNew.actionOpenIn.equalsIgnoreCase(action)){

            Bundle extras = i.getExtras();

            if(extras!=null) {

                clearBuyHistory();

                Book b = (Book) extras.getSerializable("book");
                // setCurBook ignores a null book, so a missing "book" extra keeps the previous
                // value while validateBook still receives the null.
                setCurBook(b, "onCreate()");
                // State 1 marks a first open, so validateBook skips the same-book check and reset
                // it does for state 2.
                validateBook(b, 1);

            }
            else {

                SupperActivity.showSingleButtonDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle resultData) {

                        BookReadingActivityNew.this.finish();

                    }
                }, null);

            }

        }

        // Loads the image advert shown in the bottom menu; loadJxTitle also registers the click
        // listener for it.
        loadJxTitle();

        // Reason 1 also hooks up the VIP advert and banner-close listeners and, once the config
        // request ends, records the page-view statistic.
        loadAdvertConfig(1);

}

    /**
     * Reads the static night flag from ReaderStyle rather than this activity's readerStyle field,
     * so it is correct even before any style is loaded.
     */
    private boolean isNightMode() {
        return ReaderStyle.isNight();
    }

    /**
     * Immersive flags are applied again on each start because returning from another activity can
     * bring the bars back.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(immersive) {
            setupImmersiveStatusBar();
        }

    }

    /**
     * KitKat and later use IMMERSIVE_STICKY, where a swipe shows the bars only briefly. Jelly Bean
     * uses fullscreen layout with hidden navigation. Older versions end with flag 0, which clears
     * the decor view flags.
     */
    @Override
    protected void setupImmersiveStatusBar() {

        try {

            int flag = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            this.getWindow().getDecorView().setSystemUiVisibility(flag);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Called from onNewIntent. State 2 lets validateBook ignore an intent for the book already
     * open and reset the reader when it is a different book. An unknown action only shows a toast
     * in debug mode.
     */
    private void handleIntent(Intent i){

        String action=i.getAction();

        if(BookReadingActivityNew.actionNormalDefault.equalsIgnoreCase(action)||BookReadingActivityNew.actionOpenIn.equalsIgnoreCase(action)){

            Bundle extras = i.getExtras();

            if(extras!=null) {
                Book b = (Book) extras.getSerializable("book");

                validateBook(b, 2);

            }
            else {

                SupperActivity.showSingleButtonDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle resultData) {

                        BookReadingActivityNew.this.finish();

                    }
                }, null);

            }

        }
        else{

            // Release builds drop intents with an unexpected action without any message.
            if(AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action="+action);
            }
        }
    }

    /**
     * Null listeners are ignored; the list is only touched under readerListenersLock because other
     * threads may register or read listeners.
     */
    public static void addReaderListener(com.pelverix.core.ReaderCallback readerListener){
        if(readerListener!=null) {
            synchronized (readerListenersLock) {
                readerListeners.add(readerListener);
            }
        }
    }

    /**
     * Static, so it outlives this instance until clearReaderListeners runs in onDestroy.
     */
    private static List<com.pelverix.core.ReaderCallback> readerListeners=new ArrayList<>();
    private static final Object readerListenersLock=new Object();

    /**
     * Returns the earliest registered listener, or null when the list is empty.
     */
    public static com.pelverix.core.ReaderCallback getReaderListener(){
      synchronized (readerListenersLock){
          return readerListeners.size()==0?null:readerListeners.get(0);
      }
    }

    public static void clearReaderListeners(){
        synchronized (readerListenersLock) {
            readerListeners.clear();
        }
    }

    /**
     * A null style is ignored here, so onDestroy clears the static field by assigning it directly.
     */
    public static void setReaderStyle(ReaderStyle readerStyle) {
        if(readerStyle!=null){
            BookReadingActivityNew.readerStyle = readerStyle;
        }
    }

    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    private BatteryReceiver batteryReceiver = null;


    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    private static final String sxyjCityKey = "SXYJ_IREADER_CITY";

    /**
     * Measured lazily in onResume while zero or negative; toggleBottomMenu uses it as the bottom
     * menu top margin when the system bars are shown.
     */
    private int statusBarHeight = 0;

    /**
     * Volatile because task callbacks and UI code both read and write it through
     * setCurBook/getCurBook.
     */
    private volatile Book curBook=null;

    /**
     * The from text only labels the log line.
     */
    private void setCurBook(Book curBook,String from){

        if(curBook!=null){
            LogUtil.e(tag,"setCurBook(),from="+from);
            this.curBook=curBook;
        }

    }

    private Book getCurBook(){
        return curBook;
    }
    /**
     * Released through destory() and set to null in onDestroy.
     */
    SearchResultAdapter readerAdapter = null;

    /**
     * Stays 0 until the first EPUB open notifies the bookshelf; then it becomes 1 so reopenings
     * within this activity do not notify again.
     */
    private volatile int bookShelfNotified=0;


    /**
     * Static guard for the single-chapter purchase screen. gotoSingleBuy sets it to PAGE_RESULT
     * when it launches that screen and refuses to launch another until resetPageCode puts it back
     * to -100 in onActivityResult.
     */
    private static int lastActivityCode = -100;


    /**
     * Id of the book whose helper was last applied; setChapterList compares against it to decide
     * whether an incoming chapter list may replace chapterList.
     */
    private static String currentBookId = "";

    /**
     * With a null context the intent is built on the application context and needs
     * FLAG_ACTIVITY_NEW_TASK, because an activity started from outside an activity context must
     * open a new task. "book_id" is added only when a book is given.
     */
    public static Intent buildIntent(Context context, Book b) {

        Intent intent = null;

        if (context != null) {
            intent = new Intent(context, BookReadingActivityNew.class);
        } else {
            intent = new Intent(SupperApplication.getInstance(), BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setAction(actionNormalDefault);

        Bundle data = new Bundle();
        data.putSerializable("book", b);
        if (b != null) {
            data.putSerializable("book_id", b.getBookID());
        }
        intent.putExtras(data);
        return intent;
    }

  /**
   * Marks the launch as an open-in; onDestroy starts GuideActivity after such a session in
   * non-debug builds.
   */
  public static Intent buildOpenInIntent(Context context,Book b){

      Intent intent = null;

      intent = new Intent(context, BookReadingActivityNew.class);

      intent.setAction(actionOpenIn);

      Bundle data = new Bundle();
      data.putSerializable("book", b);
      intent.putExtras(data);
      return intent;
  }

  /**
   * Both actions are compared ignoring case in onCreate and handleIntent.
   */
  private final static String actionNormalDefault="ACTION_NORMAL_DEFAULT";
  private final static String actionOpenIn="ACTION_OPEN_IN";

  /**
   * Carries only "book_id". onCreate then finds a null "book", setCurBook keeps nothing, and
   * validateBook loads the book by this id.
   */
  public static Intent buildIntentById(Context context,String bookId) {

        Intent intent = new Intent(context, BookReadingActivityNew.class);

      intent.setAction(actionNormalDefault);

      Bundle data = new Bundle();
        data.putSerializable("book_id", bookId);
        intent.putExtras(data);
        return intent;
    }
  @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;
  @InjectView(R.id.layout_reader_progress_show_index)
  TextView progressIndexText;
  @InjectView(R.id.layout_reader_progress_seekbar_day)
  SeekBar progressDaySeekBar;
  @InjectView(R.id.layout_reader_progress_seekbar_night)
  SeekBar progressNightSeekBar;

  @InjectView(R.id.layout_reader_yuyin_menu_root)
  View yuyinMenuRoot;
  @InjectView(R.id.act_book_reading_battery_tv)
  BatteryView batteryView;
  @InjectView(R.id.act_book_reading_cur_time_tv)
  TextView currentTimeView;
  @InjectView(R.id.act_book_reading_grobal_progress_tv)
  TextView globalProgressView;
  @InjectView(R.id.layout_reader_bottom_menu_buy)
  ImageView buyButton;
  @InjectView(R.id.act_book_reading_top_panel)
  View topPanel;
  @InjectView(R.id.layout_reader_bottom_menu_night_iv)
  ImageView nightImageView;
    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    com.pelverix.db.ProgressDao progressDao;
    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    /**
     * Set from AwardInfo on the first load and passed to setChapterCommentCount with every comment
     * count.
     */
    private volatile int awardUserTotal=0;

    ViewGroup shareContainer;

    ImageView bookLogoView;
    ImageView qrCodeView;
    SharePreTextView sharePreText;

    /**
     * Recycled in refreshShareTheme before a new code is drawn, in clearShareView and in
     * onDestroy.
     */
    Bitmap qrCodeBitmap;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    /**
     * Static map keyed by chapter id; getBuyHistory creates it lazily, isBoughtChapter and
     * markBought read and write it, and it is cleared whenever a new book loads.
     */
    private static volatile HashMap<String,String> buyHistory=null;
  private static final Object buyHistoryLock=new Object();

  @InjectView(R.id.act_book_reading_rd_close)
  View rdCloseView;
  @InjectView(R.id.layout_reader_advert_content_iv)
  ImageView advertImage;

  /**
   * Filled by loadJxTitle. A click on advertImage opens its land target, and showing the bottom
   * menu records a view for it.
   */
  JXTitle2 jxTitle;
  @InjectView(R.id.act_book_reading_bottom_info)
  LinearLayout bottomInfoLayout;



    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

  @InjectView(R.id.act_book_reading_gdt_banner_close_iv)
  ImageView gdtBannerCloseView;

  @InjectView(R.id.layout_reader_bottom_vip_advert)
  ImageView vipAdvertView;


    @InjectView(R.id.layout_reader_bottom_vip_advert_first)
    ImageView vipAdvertFirstView;


    BannerView bannerView;

    TextView bookTitleChapterTv;
    TextView chapterTv;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar ttsDaySeekBar;
    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;
    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;
    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExitView;
    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;
    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;
    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton timer90Button;
    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView ttsPageNextView;
    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView ttsPagePreView;
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView ttsPlayPauseView;
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareLayoutRadioGroup;
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgRadioGroup;
    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar loadingProgressBarNight;
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selectionStartImage;
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGridView;
    FontThemeAdapter fontThemeAdapter;
    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;
    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMore;
    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;
    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;
    @InjectView(R.id.layout_reader_bottom_menu_night)
    View menuNightView;
    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View menuTopLeftLayout;
    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    private final String buyBookText = "购买本书";

    /**
     * True while reading aloud should carry on. applyChapter restarts speech on a new chapter
     * while it is set, and speakNeedBuyTips speaks only when it is set.
     */
    private AtomicBoolean ttsActive=new AtomicBoolean(false);

    private ReadRecord readRecord=null;

  private int currentIndex=0;

  private Animator moreCloseAnimator;
  private Animator moreOpenAnimator;

  /**
   * Last page seen by gotoSingleBuy on a backward move, used to decide whether the purchase screen
   * opens; onDestroy recycles its bitmap.
   */
  private volatile PageInfo currentPage=null;

    /**
     * Screen-on timeout in milliseconds; onResume sets it from readerStyle's screen open time,
     * clamped to 2 to 10 minutes, with 2 minutes as the default.
     */
    private long autoHideDelayMs=120*1000;

    /**
     * Set to 1 when an EPUB chapter needs buying; a tap on the buy tips decrements it back to 0
     * and may reopen the book from chapter 0.
     */
    private final AtomicLong epubBuyPromptShown=new AtomicLong(0);

    private boolean bookOpening=false;

  /**
   * Installed on the reader view by setReaderHelper only when the view has no touch listener yet.
   */
  private MyTouchListener touchListener =new ReaderTouchListener();

    // handler message codes
    private final int msgTtsPlay = 10;

    private final int msgTtsPause = 11;

    private final int msgTtsStop = 12;

    private final int msgPageChange = 13;

    private final int msgBuyChapter=110;

    private final int msgRefresh=111;

  private final int msgSave=112;

  private final int msgShowMenu=114;

  com.pelverix.activity.ShareHelper shareHelper =null;

    private final AtomicLong readTimeCounter=new AtomicLong(0);

    /**
     * Chapter index of the previous progress update, -1 before the first; updateProgress stores
     * and logs it.
     */
    private volatile int lastChapterIndex=-1;

    private final AtomicLong lastFlipTime=new AtomicLong();

    private volatile int flipCount=0;

    private final AtomicLong lastSaveTime=new AtomicLong();

    int currentProgress=0;

    private boolean ttsSpeaking=false;

  private final int msgRetry=-2;

  private final int msgClose=-3;

    /**
     * Speaker chosen in this session. It is saved in onSaveInstanceState, restored only while
     * empty, and cleared by closeReader so loadSpeakers reseeds it from the default.
     */
    private volatile String currentSpeaker=null;

    private volatile int ttsPageIndex=-1;

    /**
     * Null while speech is off. initTts replaces it, and closeReader, handleExit, a failed init or
     * network loss release it and set it back to null.
     */
    private volatile TTSHelper ttsHelper=null;

    private volatile PageInfo ttsPage=null;

    /**
     * Starts as unknow. checkDbStatus sets it for online books, and handleExit offers to add the
     * book to the shelf only when it is unexists.
     */
    private volatile BookDBStatus bookDbStatus=BookDBStatus.unknow;

    /**
     * Chapters reported pending by BookExistsCheckTask; downloadPendingChapters queues a download
     * for each one.
     */
    private volatile List<OnLineChapterInfo> onlineChapters=null;

    /**
     * Single-thread executor that drives the speech sleep timer; ensureExecutor creates it and
     * stopTimer(true) shuts it down and drops it.
     */
    ScheduledExecutorService scheduler=null;

    ScheduledFuture scheduledTask=null;

    private volatile AtomicLong bannerShowTime=new AtomicLong(0);

    /**
     * Keyed by view id. SparseArray keeps keys in ascending order, so the three slots loadSpeakers
     * fills with valueAt(0..2) follow resource id order, not field order.
     */
    SparseArray<TextView> speakerViews=new SparseArray<>();

    private volatile String ttsText=null;

    private volatile boolean menuAnimating=false;

    private String selectedText=null;

  /**
   * Receives the sticky battery broadcast registered in onCreate and passes its "level" extra
   * straight to batteryView.setPower.
   */
  private class BatteryReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
              Bundle bundle = intent.getExtras();
              int current = bundle.getInt("level");

              batteryView.setPower(current);

          }
      }
  }

    /**
     * Set from the server advert config. It gates banner visibility, banner statistics, the ad
     * buttons and the extra status field in page records.
     */
    private final AtomicBoolean advertEnabled=new AtomicBoolean(false);

    /**
     * Selected text from onShareClick, laid out by inflateShareLayout in the excerpt preview.
     */
    String shareText=null;

    /**
     * Bitmap of the excerpt preview captured in shareExcerpt; recycled before each new capture and
     * in onDestroy.
     */
    private Bitmap posterBitmap=null;

    private String shareImagePath=null;

    /**
     * True after the banner receives an ad, false after no ad or a close. The banner close button
     * is shown only while it is true.
     */
    private final AtomicBoolean bannerLoaded=new AtomicBoolean(false);

    private final AtomicReference<RecDiscount> recDiscount=new AtomicReference<>();

    private final Map<String,String> intervalInfo=new HashMap<>();

    private final int msgAdvert=-4;

    private int marginRetryCount=0;

    private final AtomicBoolean chapterLoading=new AtomicBoolean(false);

    /**
     * Set once the end-of-book sentence has been spoken; TtsListener.onCompleted then clears it
     * and releases ttsHelper instead of looking for more text.
     */
    private final AtomicBoolean lastChapterFinished=new AtomicBoolean(false);

    private final AtomicInteger bannerShowCount=new AtomicInteger(0);

    private final AtomicInteger bannerTurnCount=new AtomicInteger(0);

    /**
     * Keeps loadAdvertConfig to one request in flight; the task's onFinally clears it.
     */
    private boolean advertRequesting=false;

    /**
     * Stores the current ReadRecord in saveReadRecord.
     */
    @Inject
    ReadRecordDao bookDao;

    /**
     * Stores the reader style in saveReaderStyle(true) and when EVENT_READER_STYLE_CHANGED
     * arrives.
     */
    @Inject
    ProgressDao database;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

    /**
     * Bound to the same view id as loadingProgressBar; setLoadingVisible switches the day
     * indicator through this field.
     */
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;


    /**
     * Copy of the page record taken in onPause; onResume compares it with lastPage to find out
     * whether speech turned pages while the screen was away.
     */
    private ReadRecord lastReadRecord;

    /**
     * Request code of the single-chapter purchase screen; also the value lastActivityCode holds
     * while that screen is open.
     */
    private final static int PAGE_RESULT = 12;

    /**
     * Time of the last theme, night-mode or similar reload; the NotCanAutoDownloadException
     * handler does not open the purchase screen within 5 s of it.
     */
    private final AtomicLong lastDownloadTime=new AtomicLong(0);

    /**
     * True between onResume and onPause. It keeps the clock ticking and decides whether speech
     * turns pages with a simulated tap (foreground) or by loading the next page directly
     * (background).
     */
    private boolean clockRunning;

    /**
     * Pages turned by speech in the background since the last resume; the first turn pins the
     * current page record before loading the next.
     */
    private volatile int backgroundTurnCount;

    /**
     * Last page loaded by speech in the background; onResume uses it to bring the visible page in
     * line and then clears it.
     */
    private volatile PageInfo lastPage;

    ScheduledExecutorService scheduledExecutor;

    ScheduledFuture scheduledFuture;

    /**
     * Prepares the buy button and comments entry for the current book, then starts the actual open
     * with error dialogs enabled and pauses speech so it does not carry on over the reopened
     * content.
     */
    private void openBook(ReadRecord record) {
        Book book = getCurBook();
        String title = ("" + book.getBookTitle()).trim();
        title = title.replace("\r", "");
        title = title.replace("\n", "");
        titleView.setText(title);
        book.setBookTitle(title);
        // Online books show the button unless batch buying does not apply and fetch their purchase
        // history. Priced EPUBs hide it for VIP readers with time left and otherwise ask the
        // server. Other free non-online books hide it.
        if (book.getBookType() == Book.BookType.ONLINE) {
            if (book.notBatchBuy()) {
                setBuyButtonVisible(false, "book.hasFree()||book.hasDiscount()");
            } else {
                setBuyButtonVisible(true, "ABCD");
            }
            updateBuyIcon();
            loadBuyHistory();
        } else if (book.getBookType() == Book.BookType.EPUB && book.getBookScore() > 0) {
            VipInfo vipInfo = UserManager.getVipInfo();
            if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                setBuyButtonVisible(false, "vipUser read vipBook");
            } else
                checkBookBought(book.getBookID());
        } else if (book.getBookType() != Book.BookType.ONLINE && book.getBookScore() == 0) {
            setBuyButtonVisible(false, "book.getBookScore() == 0");
        }
        // The comments entry is shown only for download books.
        boolean hasComment = book != null && book.isDownloadBook();
        if (hasComment) {
            bottomMenuComments.setVisibility(View.VISIBLE);
        } else {
            bottomMenuComments.setVisibility(View.GONE);
        }
        // Imported books never show the buy button; this runs after the type checks so it wins
        // over them.
        if (book != null && book.isImportedBook()) {
            setBuyButtonVisible(false, "book.isImportedBook2()");
        }
        openBook(record, true);
        pauseTts();
    }

    /**
     * setIntent comes first so later getIntent reads, such as the "book_id" and "book_index"
     * extras, see the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Direction 0 is used because the failing action has no page direction.
     */
    @Override
    public boolean handleError(Throwable t) {
        return this.handleException(t, 0);
    }

    /**
     * Holds the adapter weakly so a queued message does not keep it alive. Only messages whose
     * what equals the shown constant add their SearchResult and refresh the list, and they do
     * nothing once the adapter is gone.
     */
    public static class MessageHandler extends Handler {

        private WeakReference<SearchResultAdapter> adapterRef = null;

        public MessageHandler(SearchResultAdapter adapter) {
            if (adapter != null) {
                this.adapterRef = new WeakReference<SearchResultAdapter>(adapter);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapterRef == null || adapterRef.get() == null) return;
            SearchResultAdapter adapter = adapterRef.get();
            if (msg.what == 1380095568) {
                adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Returns true when the error has been dealt with, null input included, and false when the
     * caller should show its own error dialog. direction is passed to gotoSingleBuy, where 1 means
     * moving forward.
     */
    private boolean handleException(Throwable t, final int direction) {
        boolean result = true;
        if (t == null) {
            result = true;
        } else {
            Book book = getCurBook();
            LogUtil.e(tag, "procressException:", t);
            // EPUB chapters that need buying update the buy info on the UI thread and set the
            // prompt flag that the buy-tips click reads.
            if (t instanceof EpubNeedBuyException) {
                Bundle bundle = new Bundle();
                bundle.putInt("chapter_index", ((EpubNeedBuyException) t).getChapterIndex());
                postRunOnUi(new UITask(this, bundle) {
                    @Override
                    public void run() {
                        updateBuyInfo2(book);
                        // Setting epubBuyPromptShown to 1 marks that a purchase prompt has been
                        // shown for an EPUB chapter.
                        epubBuyPromptShown.set(1);
                    }
                });
                result = true;
            } else {
                String className = t.getClass().getSimpleName();
                t.printStackTrace();
                // The platform network-on-main-thread error is matched by simple class name as
                // well as the app's own class. In either case the book is reopened at the current
                // record without an error dialog.
                if ((t instanceof MyNetworkOnMainThreadException) || "NetworkOnMainThreadException".equalsIgnoreCase(className)) {
                    openBook(readerView.getCurrentReaderRecord(), false);
                    result = true;
                } else if (t instanceof LoadChapterException && ((LoadChapterException) t).getErrCode() == ErrorCode.CODE_001) {
                    this.openBook(readerView.getCurrentReaderRecord(), false);
                    result = true;
                } else if (t instanceof BookFileNotFoundException && book != null && book.isDownloadBook() && book.getBookType() != Book.BookType.ONLINE) {
                    postRunOnUi(new UITask(this) {
                        @Override
                        public void run() {
                            BookReadingActivityNew.this.startActivity(BookDetailsActivity.createIntent(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), BookReadingActivityNew.class.getSimpleName()));
                            BookReadingActivityNew.this.finish();
                        }
                    });
                    result = true;
                } else if (t instanceof NotCanAutoDownloadException) {
                    final NotCanAutoDownloadException notCanEx = (NotCanAutoDownloadException) t;
                    if (book != null && book.isNeedBuyAll()) {
                        postRunOnUi(new UITask(this, notCanEx.getOnLineChapterInfo()) {
                            @Override
                            public void run() {
                                updateBuyInfo2(book);
                            }
                        });
                        result = true;
                    } else {
                        postRunOnUi(new UITask(this, notCanEx.getOnLineChapterInfo()) {
                            @Override
                            public void run() {
                                if (lastDownloadTime.get() <= 0 || (System.currentTimeMillis() - lastDownloadTime.get() > 5000)) {
                                    OnLineChapterInfo onLineChapterInfo = (OnLineChapterInfo) getData();
                                    gotoSingleBuy(getContext(), onLineChapterInfo, direction, true, BookReadingActivityNew.class.getName());
                                }
                            }
                        });
                        result = true;
                    }
                } else {
                    // Offline state and the listed network exceptions are treated as handled; only
                    // debug builds show a toast.
                    if (!(NetworkUtil.isAvailable(SupperApplication.getInstance())) || (t instanceof UnknownHostException) || (t instanceof SocketTimeoutException) || (t instanceof ConnectException) || (t instanceof ConnectTimeoutException) || (t instanceof NetworkInvalableException)) {
                        if (AppContast.isDebugModel())
                            ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
                        result = true;
                    } else {
                        LogUtil.e(tag, "Exception:", t);
                        if (AppContast.isDebugModel()) {
                            postRunOnUi(new UITask(this, t) {
                                @Override
                                public void run() {
                                    if (!isFinishing() && !destroyed)
                                        SupperActivity.showSingleButtonDialog(BookReadingActivityNew.this, "error", ExceptionUtil.getStackTrace((Exception) getData()), "ok", null, null);
                                }
                            });
                            result = true;
                        } else {
                            // Release builds return false for any other error so the caller shows
                            // its own dialog.
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据info信息弹出单本购买界面
     *
     * @param info
     * @param closeFirst 原来打开的阅读界面在弹出该界面的时候是否关闭
     */
    public void gotoSingleBuy(Context context, OnLineChapterInfo info, int direction, boolean closeFirst, String from) {
        Book book = this.getCurBook();
        // A whole-book purchase with a paid chapter shows the buy info instead of the per-chapter
        // screen.
        if (book.isNeedBuyAll() && info != null && info.getCoin() > 0) {
            updateBuyInfo2(book);
            return;
        }
        if (closeFirst) {
            closeReader();
        }

        // While the purchase screen is already open (lastActivityCode equals PAGE_RESULT) nothing
        // is launched, so repeated errors cannot stack screens.
        if (lastActivityCode != PAGE_RESULT) {
            PageInfo pi = this.readerView.getCurPageInfo();
            if (pi != null) {
                ReadRecord record = readerView.getHelper().getReadRecord();
                // Forward moves (direction 1) always continue. Otherwise the screen opens only
                // when the record sits at the very start of a chapter (0,0) or the page remembered
                // from the previous call was not full. currentPage is updated before the early
                // return so the next backward call compares against this page.
                boolean proceed = direction == 1;
                boolean useLast = false;
                if (!proceed) {
                    useLast = (record == null ? false : (record.getShowableIndex() == 0 && record.getIndexOfShowable() == 0));
                    proceed = currentPage == null ? false : !currentPage.isFull();
                }
                currentPage = pi;
                if (!(proceed || useLast)) {
                    return;
                }
            } else {
                LogUtil.e(tag, "pi is null");
            }
            // The result returns to onActivityResult under PAGE_RESULT; currentPage is cleared,
            // the guard is set and, if speech is active, the "needs buying" tip is spoken.
            Intent intent = SignleBuyActivity.createIntent(context, book, info);
            intent.putExtra("from_class", from);
            startActivityForResult(intent, PAGE_RESULT);
            currentPage = null;
            lastActivityCode = PAGE_RESULT;
            speakNeedBuyTips("gotoSignleBuyActivity()");
        }
    }

    /**
     * 重置跳转到单本购买界面的PAGE CODE
     */
    private static void resetPageCode() {
        // Called from onActivityResult so a later purchase prompt can open the screen again.
        BookReadingActivityNew.lastActivityCode = -100;
    }

    /**
     * Builds a statistics record for this page. The page parameters go in as JSON from
     * getParentUrl, and action parameters are serialised to JSON only when given.
     */
    private StatRecord createActionRecord(StatActionType statActionType, Object params, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.yu_du.name());
        record.setParentPage(getPageText());
        record.setPageParams(getParentUrl());
        record.setAction(statActionType.name());
        if (params != null)
            record.setActionParams(GsonUtil.getGson().toJson(params));
        record.setTarget(target);
        return record;
    }

    /**
     * Unlike createActionRecord, the page parameters are attached as a map, with a status entry
     * added while adverts are enabled.
     */
    private StatRecord createPageRecord(StatActionType statActionType, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.yu_du.name());
        record.setParentPage(getPageText());
        Map<String, Object> params = getPageParams();
        if (advertEnabled.get()) {
            params.put("status", "有广告");
        }
        record.setPageParams(null);
        record.addParamForPage(params);
        record.setAction(statActionType.name());
        record.setTarget(target);
        return record;
    }

    @Override
    public String getParentUrl() {
        return GsonUtil.getGson().toJson(getPageParams());
    }

    /**
     * Imported books report their title as book_id together with import=1; every call returns a
     * new map that callers may add to.
     */
    private Map<String, Object> getPageParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        Book book = getCurBook();
        if (book != null) {
            String bookId = book.getBookID();
            if (book.isImportedBook()) {
                bookId = book.getBookTitle();
                params.put("import", "1");
            }
            params.put("book_id", bookId);
        }
        params.put("page_name", "阅读页");
        return params;
    }

    /**
     * The passed book's id wins over the "book_id" extra whenever it is non-empty. For example,
     * extra "A" with a book whose id is "B" loads "B". With no id at all nothing is loaded and the
     * activity stays open.
     */
    private void validateBook(Book passedBook, int state) {
        String bookId = this.getIntent().getStringExtra("book_id");
        if (StringUtil.isEmpty(bookId) && passedBook != null) {
            bookId = passedBook.getBookID();
        }
        if (passedBook != null && StringUtil.isNotEmpty(passedBook.getBookID())) {
            bookId = passedBook.getBookID();
        }
        if (!StringUtil.isEmpty(bookId)) {
            // State 2 (new intent): the same book is ignored, and a different one resets the
            // database status, buy history and reader view before loading.
            if (state == 2) {
                Book book = this.getCurBook();
                if (book != null && bookId.equalsIgnoreCase(book.getBookID())) {
                    return;
                }
                this.resetDbStatus();
                this.clearBuyHistory();
                if (this.readerView != null)
                    this.readerView.changeToNewBook();
                if (passedBook != null) {
                    this.setCurBook(passedBook, "checkBookIsValid()");
                }
            }
            // The task shows a progress dialog; onFinally opens the book when curBook is set and
            // finishes the activity when no book could be found.
            new LoadBookByIdTask(BookReadingActivityNew.this, bookId, passedBook) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onBookLoaded((Book) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    BookReadingActivityNew.this.showProgressDialog("");
                }

                // Sets curBook only for a non-null result, so a failed load keeps any book set
                // earlier.
                protected void onBookLoaded(Book book) throws Exception {
                    super.onSuccess(book);
                    if (book != null) {
                        BookReadingActivityNew.this.setCurBook(book, "LoadBookByIdTask()");
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookReadingActivityNew.this.closeProgressDialog();
                    if (BookReadingActivityNew.this.getCurBook() != null) {
                        BookReadingActivityNew.this.openBookRecord();
                    } else {
                        BookReadingActivityNew.this.finish();
                    }
                }
            }.execute();
        }
    }

    /**
     * Records a Read action, then opens imported books directly. For others it runs the chapter
     * update and/or chapter list refresh first; each path ends in one openBook(null) after those
     * tasks finish.
     */
    private void openBookRecord() {
        Book curBook = this.getCurBook();
        if (curBook != null) {
            AddDGTask.submit(curBook.getBookID(), ACTION_TYPE.Read, curBook.getRequestId());
            if (curBook.isImportedBook()) {
                this.openBook(null);
            } else {
                // Both checks come from BookShelfFragment; when both are true the chapter update
                // runs first and its onFinally starts the list refresh, which then opens the book.
                boolean needListUpdate = BookShelfFragment.needUpdateChapterList(curBook);
                boolean needChapterUpdate = BookShelfFragment.needRunChapterUpdate(curBook);
                if (needListUpdate || needChapterUpdate) {
                    if (needListUpdate && needChapterUpdate) {
                        new ChapterUpdateTask(BookReadingActivityNew.this, curBook.getBookID()) {
                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                long currentMaxChapterIndex = BookShelfFragment.getMaxChapterIndex(getCurBook().getBookID());
                                updateChapterList(currentMaxChapterIndex);
                            }
                        }.execute();
                    } else {
                        if (needListUpdate) {
                            long currentMaxChapterIndex = BookShelfFragment.getMaxChapterIndex(curBook.getBookID());
                            this.updateChapterList(currentMaxChapterIndex);
                        }
                        if (needChapterUpdate) {
                            new ChapterUpdateTask(BookReadingActivityNew.this, curBook.getBookID()) {
                                @Override
                                protected void onFinally() throws RuntimeException {
                                    super.onFinally();
                                    openBook(null);
                                    BookShelfFragment.refreshShelf();
                                }
                            }.execute();
                        }
                    }
                } else {
                    this.openBook(null);
                }
            }
        }
    }

    /**
     * Stops and drops ttsHelper and clears any text selection; it runs when the spoken purchase
     * tip completes.
     */
    private void resetReaderState() {
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper = null;
        }
        if (readerView != null) {
            readerView.resetSelectView();
        }
        // Clearing ttsActive makes speakNeedBuyTips do nothing until it is set again.
        ttsActive.set(false);
    }

    private void speakNeedBuyTips(String from) {
        LogUtil.e(tag, "readCurChapterNeedBuyTips(),from=" + from + ",ab.get()=" + ttsActive.get() + ",ttsHelper is null = " + (ttsHelper == null));
        // The purchase tip is spoken only while speech is active and a TTS helper exists; when
        // speech finishes the helper is stopped and released.
        if (!ttsActive.get()) return;
        if (ttsHelper == null) return;
        ttsHelper.speak("本章需要购买");
        // Only onCompleted does anything; it calls resetReaderState so speech ends after the tip.
        ttsHelper.setSynthesizerListener(new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                resetReaderState();
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }
        });

    }

    /**
     * Shows the loading overlay while the list updates. onFinally opens the book and refreshes the
     * shelf whether the update worked or not.
     */
    private void updateChapterList(long currentMaxChapterIndex) {
        Book book = this.getCurBook();
        new UpdateChapterListTask(BookReadingActivityNew.this, book, currentMaxChapterIndex) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onListLoaded((List<OnLineChapterInfo>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReadingActivityNew.this.setLoadingVisible(true, "startUpdateChapterList");
            }

            protected void onListLoaded(List<OnLineChapterInfo> o) throws Exception {
                super.onSuccess(o);
                LogUtil.e(logTag, "章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                openBook(null);
                BookShelfFragment.refreshShelf();
            }
        }.execute();

    }

    /**
     * Re-posts message -2 with the screen timeout, capped at 120000 ms. For example, a 10-minute
     * setting (600000 ms) still schedules it after 120000 ms.
     */
    private void resetScreenTimer() {
        this.removeMessage(-2);
        this.sendEmptyMessageDelayed(-2, Math.min(autoHideDelayMs, 120000));
    }

    /**
     * Reloads advert config, buy icon and discount entry, resumes the reader view, brings the page
     * in line with background speech and resets the screen timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAdvertConfig(2);
        updateBuyIcon();
        loadRecDiscount();
        if (yuyinMenuRoot != null) {
            if (yuyinMenuRoot.getVisibility() == View.VISIBLE) {
                try {
                    loadSpeakers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Pending -2 messages are dropped here; resetScreenTimer posts a fresh one later in this
        // method.
        this.removeMessage(-2);
        this.readerView.onResume();
        this.clockRunning = true;
        this.backgroundTurnCount = 0;
        // statusBarHeight is measured only while it is zero or negative, so later resumes keep the
        // first measured value.
        if (this.statusBarHeight <= 0) {
            this.statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        }
        this.sendEmptyMessage(SettingService.MSG_APPLY_SETTINGS);
        // When speech turned pages in the background, lastPage's record differs from the one saved
        // in onPause. The helper is then moved to that page and the view reloaded so the visible
        // page matches the spoken one.
        if (lastPage != null && lastReadRecord != null && this.readerView != null && this.readerView.getHelper() != null) {
            String lastReadRecordStr = lastReadRecord.toStr();
            PageInfo pageInfo = this.lastPage;
            ReadRecord pageReadRecord = pageInfo.getCurReadRecord();
            if (pageReadRecord != null && !pageReadRecord.toStr().equals(lastReadRecordStr)) {
                PageInfoPositionRecord curPPR = pageInfo.getCurPPR();
                if (curPPR != null) {
                    this.readerView.getHelper().setPositionRecord(curPPR);
                }
                this.readerView.loadCurPageInfoByFirst();
                this.refreshChapterInfo();
                this.playCurrentPage();
            }
            lastPage = null;
        }
        // The screen open time is clamped to 2..10 minutes. For example, 15 becomes 10 (600000 ms)
        // and 1 becomes 2 (120000 ms); with no readerStyle the default of 2 minutes is used.
        long openScreenTimeout = 0;
        if (readerStyle != null) {
            int openScreenTime = readerStyle.getScreenOpenTime();
            if (openScreenTime > 10) openScreenTime = 10;
            if (openScreenTime < 2) openScreenTime = 2;
            openScreenTimeout = openScreenTime * 60 * 1000;
        }
        autoHideDelayMs = (openScreenTimeout == 0) ? 2 * 60 * 1000 : openScreenTimeout;
        try {
            this.resetScreenTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only signed-in users with a non-imported book get a user info refresh.
        User user = UserManager.getUser();
        if (user != null) {
            Book book = this.getCurBook();
            if (book == null || !book.isImportedBook()) {
                this.refreshUserInfo(user.getUserID());
            }
        }
    }

    /**
     * The page record is copied for onResume's comparison, then the reading position and style are
     * saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.readerView.onPause();
        this.clockRunning = false;
        // The record is cloned so later page turns do not change the saved copy.
        if (this.readerView.getHelper() != null) {
            PageInfo curPageInfo = this.readerView.getCurPageInfo();
            if (curPageInfo != null && curPageInfo.getCurReadRecord() != null) {
                lastReadRecord = curPageInfo.getCurReadRecord().clone();
            }
        }
        saveReadRecord(true);
        saveReaderStyle(true);
    }

    /**
     * 保存阅读记录
     */
    private void saveReadRecord(boolean syncToServer) {
        // Needs a helper. The current record goes to ReadRecordHelper and the database, and the
        // shelf gets the position with the "book_index" extra (-1 when absent). Failures are only
        // logged.
        if (this.readerView.getHelper() != null) {
            try {
                Book book = this.getCurBook();
                if (this.readerView.getCurrentReaderRecord() != null) {
                    ReadRecord curRs = this.readerView.getCurrentReaderRecord();
                    ReadRecordHelper.save(book.getBookID(), curRs);
                    this.bookDao.save(curRs);
                    int currentBookIndex = this.getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.updateReadPosition(book.getBookID(), currentBookIndex, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true saves to the injected database and false goes through SettingService; nothing happens
     * without a style.
     */
    private void saveReaderStyle(boolean saveOnDB) {
        if (readerStyle != null) {
            if (saveOnDB) {
                try {
                    this.database.save(readerStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SettingService.saveReaderStyle(readerStyle, this);
            }
        }
    }

    /**
     * Static and shared; setReaderStyle and style events change it, and onDestroy clears it.
     */
    private volatile static ReaderStyle readerStyle = null;

    /**
     * Static; setReaderHelper and setChapterList replace it, and many methods index into it by
     * chapter index, so it must belong to the open book.
     */
    private static List<ChapterInfo> chapterList = null;

    @InjectView(com.pelverix.R.id.act_book_reading_gdt_banner_group)
    RelativeLayout bannerGroup;

    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_60)
    RadioButton ttsTime60Radio;

    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_90)
    RadioButton ttsTime90Radio;

    @InjectView(com.pelverix.R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareStyleRadioGroup;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar loadingProgressNight;

    @InjectView(com.pelverix.R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(com.pelverix.R.id.act_read_sel_end_iv)
    ImageView selEndImage;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceText;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusText;

    @InjectView(com.pelverix.R.id.layout_reader_style_more_setting)
    TextView moreSettingText;

    /**
     * Start of the current reading-time interval; applyChapter sets it and updateReadTime does
     * nothing while it is 0.
     */
    private final AtomicLong lastReadTickTime=new AtomicLong(0);

    SparseArray<TextView> cachedTextViews;

    /**
     * Colours the loading overlay. Night mode uses a fixed translucent colour, and day mode uses
     * the theme's background drawable when its id is positive and its colour otherwise. With no
     * readerStyle the day background is left as it is.
     */
    private void applyReaderBackground()
    {
        try
        {
            if (isNightMode())
            {
                // 夜间模式下的半透明背景色
                loadingView.setBackgroundColor(-2146496753);
            } else
            {
                try
                {
                    if (readerStyle != null)
                    {
                        FontTheme theme = FontThemeRepository.getTheme(getReaderStyle().getThemeId());
                        if (theme.getBgRes() > 0)
                        {
                            loadingView.setBackgroundResource(theme.getBgRes());
                        } else
                        {
                            loadingView.setBackgroundColor(theme.getBgColor());
                        }
                    }
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flushes reading time and banner statistics first, while the page is still available, then
     * frees bitmaps, static state and the timer.
     */
    @Override
    protected void onDestroy()
    {
        destroyBannerAd();
        // Force 1 saves whatever time has built up, even under 120 s.
        updateReadTime(1);
        // Any state other than 0 flushes the banner counters at once.
        reportBannerStats(-1);
        if (posterBitmap != null && !posterBitmap.isRecycled())
        {
            posterBitmap.recycle();
        }
        if (qrCodeView != null)
        {
            qrCodeView.setImageDrawable(null);
        }
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled())
        {
            qrCodeBitmap.recycle();
        }
        // Pairs with the attach in onCreate.
        ServiceLocator.getInstance().detach(getGlobalView());
        clearReaderListeners();
        try
        {
            ChapterHelper.releaseAll();
            if (batteryReceiver != null)
            {
                unregisterReceiver(batteryReceiver);
            }
            if (readerAdapter != null)
            {
                readerAdapter.destory();
                readerAdapter = null;
            }
            // shareHelper.release sits inside the try, so a failure earlier in this block skips
            // it. The failure is only logged.
            shareHelper.release();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BookTaskQueue.clear();
        clearBuyHistory();

        if (readerView != null)
        {
            readerView.destory();
        }
        try
        {
            if (currentPage != null && currentPage.getBitmap() != null && !currentPage.getBitmap().isRecycled())
            {
                currentPage.getBitmap().recycle();
                currentPage = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();

        // A session opened through buildOpenInIntent goes on to GuideActivity when it ends, except
        // in debug mode.
        if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction()) && !SupperApplication.isDebugMode())
        {
            startActivity(GuideActivity.createIntent(getApplicationContext()));
        }
        if (chapterList != null)
        {
            chapterList.clear();
        }
        // Assigned directly because setReaderStyle ignores null.
        readerStyle = null;
        // true also shuts the executor down and unchecks the timer buttons.
        stopTimer(true);
        if (topPanel != null)
        {
            UserManager.saveMenuAlpha(topPanel.getAlpha());
        }

    }

    /**
     * Dispatches by request code: 41394 (OK), 114 search, 112 brightness, PAGE_RESULT purchase, 10
     * directory, bookmark or note, 11 note added, 110 write-settings permission and 111 overlay
     * permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        final Book book = getCurBook();
        // The share SDK needs every result forwarded to finish its share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 41394 && resultCode == Activity.RESULT_OK)
        {
            try
            {
                // The source defaults to "2", becomes "3" after a whole-book purchase, and is
                // replaced by the book's own source when that is "65".
                String fromSource = "2";
                if (lastBuyType == LastBuyType.zenben_buy || (book != null && book.isNeedBuyAll()))
                {
                    fromSource = "3";
                }
                Book curBook = getBook();
                if (curBook != null && "65".equals(curBook.getFromSource()))
                {
                    fromSource = curBook.getFromSource();
                }

                ToastUtil.show(this, "VIP开通成功！");

                SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), fromSource));


            } catch (Exception e)
            {
                e.printStackTrace();
            }
            refreshOnlineBook();
        } else
        {
            // A search hit reopens the book at its chapter and start offset through its own
            // BookOpenInitTask, so the bookOpening guard in openBook does not hold it back.
            if (requestCode == 114 && data != null)
            {
                ReglexUtil.SearchResult sr = (ReglexUtil.SearchResult) data.getSerializableExtra("search_result");
                if (sr == null)
                {
                    return;
                }
                new BookOpenInitTask(this, book, readerStyle, sr.getChapterIndex(), sr.getStart())
                {
                    @Override
                    protected void onSuccess(Object obj) throws Exception
                    {
                        ChapterHelper ch = (ChapterHelper) obj;
                        applyChapter(ch);
                    }

                    @Override
                    protected void onPreExecute() throws Exception
                    {
                        setLoadingVisible(true, "onActivityResult_GLOBAL_SEARCH");
                    }

                    protected void applyChapter(ChapterHelper ch) throws Exception
                    {
                        setReaderHelper(ch);
                    }

                    @Override
                    protected void onFinally() throws RuntimeException
                    {
                        setLoadingVisible(false, "onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException
                    {
                        if (!BookReadingActivityNew.this.handleException(e, 1))
                        {
                            super.onException(e);
                        }
                    }
                }.execute();
            }
            // Clears the purchase-screen guard for every result that reaches this branch,
            // including PAGE_RESULT.
            resetPageCode();
            // Brightness is applied from whichever slider is visible, never below 5.
            if (requestCode == 112)
            {
                if (daySeekBar != null && daySeekBar.getVisibility() == View.VISIBLE)
                {
                    setScreenBrightness(Math.max(daySeekBar.getProgress(), 5));
                }
                if (styleNightSeekBar != null && styleNightSeekBar.getVisibility() == View.VISIBLE)
                {
                    setScreenBrightness(Math.max(styleNightSeekBar.getProgress(), 5));
                }
            } else if (requestCode == PAGE_RESULT)
            {
                // On success the chosen chapter opens. Returning to the same chapter does nothing,
                // an earlier chapter opens at its end (setSkinToLast) and a later one at its
                // start. For example, old 5 and new 3 opens chapter 3 at its end, and new 7 opens
                // at (0,0).
                if (resultCode == Activity.RESULT_OK)
                {
                    int chapterIndex = data.getIntExtra(START_CHAPTER_ID_INDEX, 0);
                    int oldIndex = -1;
                    if (readerView != null)
                    {
                        PageInfo pageInfo = readerView.getCurPageInfo();
                        if (pageInfo != null && pageInfo.getCurReadRecord() != null)
                        {
                            ReadRecord readRecord = pageInfo.getCurReadRecord();
                            if (readRecord != null)
                            {
                                oldIndex = readRecord.getChapterIndex();
                            }
                        }
                    }

                    ReadRecord readRecord = new ReadRecord();
                    readRecord.setChapterIndex(chapterIndex);
                    readRecord.setBookID(book.getBookID());
                    if (oldIndex != -1)
                    {
                        if (chapterIndex == oldIndex)
                        {
                            return;
                        } else if (oldIndex > chapterIndex)
                        {
                            readRecord.setSkinToLast(true);
                        } else if (oldIndex < chapterIndex)
                        {
                            readRecord.setShowableIndex(0);
                            readRecord.setIndexOfShowable(0);
                        }
                    }

                    openBook(readRecord, false);
                    reloadCurrentPage(false);
                } else
                {
                    // On cancel, a whole-book purchase whose next chapter is paid closes the
                    // reader. For example, with the record at chapter 4 and 10 chapters, chapter
                    // 5's coin decides. With no helper the reader closes anyway.
                    if (readerView != null && readerView.getHelper() != null)
                    {
                        if (book != null && book.isNeedBuyAll())
                        {
                            try
                            {
                                ReadRecord rr = readerView.getCurrentReaderRecord();
                                // The bounds check keeps index+1 within chapterList, so the last
                                // chapter never triggers the close.
                                if (rr != null && chapterList != null && (rr.getChapterIndex() + 1) <= (chapterList.size() - 1))
                                {
                                    ChapterInfo ci = chapterList.get(rr.getChapterIndex() + 1);
                                    OnLineChapterInfo olci = ci.getOnLineChapterInfo();
                                    if (olci.getCoin() > 0)
                                    {
                                        finish();
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    } else
                    {
                        finish();
                    }
                }
            } else if (requestCode != 13)
            {
                // Request 13 never reaches this branch; the following codes act only on RESULT_OK.
                if (resultCode == Activity.RESULT_OK)
                {
                    // Directory results carry an index and an action of chapter, bookmark or note.
                    if (requestCode == 10)
                    { //目录页 - 跳转到第chapterIndex章
                        if ("ACTION_BOOK_DIR".equals(data.getAction()))
                        {
                            int chapterIndex = data.getIntExtra("index", -1);
                            if (chapterIndex >= 0)
                            {
                                openChapter(chapterIndex);
                            } else
                            {
                                ToastUtil.show(this, "参数错误,请重试!chapterIndex=" + chapterIndex);
                            }
                        } else if ("ACTION_BOOK_MARK".equals(data.getAction())) //书签页 - 跳转到data指定的位置
                        {
                            // Bookmarks reopen through their own BookOpenInitTask built with the
                            // application context.
                            final Bookmark bookmark = (Bookmark) data.getSerializableExtra("data");
                            if (bookmark != null)
                            {
                                new BookOpenInitTask(getApplicationContext(), book, readerStyle, bookmark)
                                {
                                    @Override
                                    protected void onSuccess(Object obj) throws Exception
                                    {
                                        ChapterHelper ch = (ChapterHelper) obj;
                                        applyChapter(ch);
                                    }

                                    @Override
                                    protected void onPreExecute() throws Exception
                                    {
                                        setLoadingVisible(true, "ACTION_BOOK_MARK");
                                    }

                                    protected void applyChapter(ChapterHelper ch) throws Exception
                                    {
                                        setReaderHelper(ch);
                                    }

                                    @Override
                                    protected void onFinally() throws RuntimeException
                                    {
                                        setLoadingVisible(false, "ACTION_BOOK_MARK");
                                    }

                                }.execute();
                            }
                        } else if ("ACTION_BOOK_NOTE".equals(data.getAction())) //笔记页 - 跳转到data指定的位置
                        {
                            // Notes reuse the current record, keeping its book id, or create one,
                            // then jump to the note's chapter and start position.
                            final PageInfoPositionRecord record = (PageInfoPositionRecord) data.getSerializableExtra("data");
                            if (record != null)
                            {
                                ReadRecord readRecord = readerView.getCurrentReaderRecord();
                                if (readRecord == null)
                                {
                                    readRecord = new ReadRecord();
                                    readRecord.setBookID(book.getBookID());
                                }
                                readRecord.setChapterIndex(record.getChapterIndex());
                                readRecord.setShowableIndex(record.getPageStartShowableIndex());
                                readRecord.setIndexOfShowable(record.getPageStartIndexOfShowable());
                                openBook(readRecord, false);
                            }
                        }
                    } else if (requestCode == 11)
                    {
                        // After a note is added, the stored jump position is set and the page
                        // reloaded so the new note is drawn.
                        ChapterHelper.setJumpPosition((PageInfoPositionRecord) data.getSerializableExtra("data"));
                        reloadCurrentPage(false);
                    } else if (requestCode == 110)
                    {
                        // After the write-settings screen, playback is tried again when permission
                        // was granted. Below API 23 nothing happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            if (Settings.System.canWrite(this))
                            {
                                togglePlayback();
                            } else
                            {
                                ToastUtil.show(this, "未获取到权限，导致初始化失败！");
                            }
                        }
                    } else if (requestCode == 111)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // With overlay permission granted, eye mode is switched on, applied
                            // and counted; otherwise a toast explains it cannot work.
                            if (Settings.canDrawOverlays(SupperApplication.getInstance()))
                            {
                                UserManager.setEyeModeEnabled(true);
                                EyeModeUtil.apply(this);
                                Map<String, String> values = new HashMap<String, String>();
                                values.put("version_code", "" + SettingService.getVersionCode());
                                MobclickAgent.onEventValue(SupperApplication.getInstance(), "EYE_COUNT_BY_OPEN", values, 1);
                            } else
                            {
                                ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a chapter at its start. Indexes outside chapterList, or an empty list, are ignored
     * without notice. Paid online chapters that are not free, not covered by VIP time, not
     * downloaded and not available in the cache go to the purchase screen instead.
     */
    private void openChapter(int chapterIndex) {
        if (chapterIndex >= 0)
        {
            Book book = getCurBook();
            ReadRecord readRecord = new ReadRecord();
            readRecord.setBookID(book.getBookID());
            readRecord.setChapterIndex(chapterIndex);
            readRecord.setShowableIndex(0);
            readRecord.setIndexOfShowable(0);

            if (chapterList == null || chapterList.size() == 0 || chapterIndex >= chapterList.size())
            {
                return;
            }

            // Non-online books and books that are free, globally or on their own, open directly.
            if (book.getBookType() == Book.BookType.ONLINE)
            {
                if (!book.hasFree() && !User.hasGlobalFree())
                {
                    boolean hasVipTime = false;
                    if (book.isVip())
                    {
                        VipInfo vipInfo = UserManager.getVipInfo();
                        if (vipInfo != null)
                        {
                            hasVipTime = vipInfo.getVipFreeTime() > 0;
                        }
                    }


                    if (hasVipTime)
                    {
                        openBook(readRecord, false);
                    } else
                    {
                        boolean buyTTSChapter = false;

                        if (chapterList == null)
                        {
                            if (readerView.getHelper() != null)
                            {
                                chapterList = readerView.getHelper().getChapterInfos();
                            }
                        }
                        OnLineChapterInfo olci = null;
                        if (chapterList != null && chapterList.size() > 0 && chapterIndex < chapterList.size())
                        {
                            ChapterInfo ci = chapterList.get(chapterIndex);
                            olci = ci.getOnLineChapterInfo();

                            boolean needShowNormalMessage = olci != null && olci.getCoin() > 0;

                            if (needShowNormalMessage)
                            {
                                // A downloaded chapter file counts as readable without checking
                                // purchase status.
                                boolean canUse = isChapterDownloaded(olci);
                                if (!canUse)
                                {
                                    // 收费章节不可直接阅读时转到单章购买
                                    if (ChapterCache.checkStatus(olci, book, R2aActivity.getPayInfo(java.util.Collections.singletonList(olci), olci.getCoin(), book).getPayNum()) != ChapterCache.STATUS_AVAILABLE)
                                    {
                                        buyTTSChapter = true;
                                    }
                                }
                            }
                        }

                        // The purchase screen is opened with closeFirst, which shuts speech down
                        // before it appears.
                        if (buyTTSChapter)
                        {
                            gotoSingleBuy(this, olci, 1, true, BookReadingActivityNew.class.getName());
                        } else
                        {
                            openBook(readRecord, false);
                        }
                    }

                } else
                {
                    openBook(readRecord, false);
                }
            } else
            {
                openBook(readRecord, false);
            }
        }
    }

    private void openBook(ReadRecord readRecord, final boolean showErrorDialogIfErrHappened)
    {
        // The bookOpening flag is a re-entry guard, so only one BookOpenInitTask runs at a time. A
        // call made while a task is running is dropped without notice, not queued. onFinally
        // always clears the flag, whether the open succeeded or failed.
        if (!bookOpening)
        {
            // The flag is set before the task starts so a call made meanwhile is dropped.
            Book book = getCurBook();
            bookOpening = true;
            prepareOpen(book);
            new BookOpenInitTask(this, book, readerStyle, readRecord, showErrorDialogIfErrHappened)
            {
                @Override
                protected void onSuccess(Object obj) throws Exception
                {
                    ChapterHelper ch = (ChapterHelper) obj;
                    applyChapter(ch);
                }

                @Override
                protected void onPreExecute() throws Exception
                {
                    setLoadingVisible(true, "startBookOpenInitTask");
                }

                // Runs after a successful load: updates book data on the first load, resets
                // progress bars at a chapter start, applies the helper, restarts speech and notes
                // the read-time start.
                protected void applyChapter(ChapterHelper ch) throws Exception
                {
                    // Only the first load may replace curBook with the loaded book and read the
                    // award total.
                    if (isFirstLoad())
                    {
                        Book book = getLoadedBook();
                        setCurBook(book, "BookOpenInitTask()");
                        AwardInfo awardInfo = getAwardInfo();
                        if (awardInfo != null)
                        {
                            awardUserTotal = awardInfo.getAwardUserTotal();
                        }
                    }
                    ReadRecord readRecord = getReadRecord();
                    // A record at the chapter start (0,0) resets both chapter progress sliders to
                    // 0.
                    if (readRecord != null && readRecord.getShowableIndex() == 0 && readRecord.getIndexOfShowable() == 0)
                    {
                        progressDaySeekBar.setProgress(0);
                        progressNightSeekBar.setProgress(0);
                    }
                    // The free or discount toast appears only on the first load.
                    if (isFirstLoad())
                    {
                        showFreeToast();
                    }
                    setReaderHelper(ch);
                    // While ttsActive is set, speech has to restart on the new chapter helper.
                    // This is why it runs after setReaderHelper.
                    if (ttsActive.get())
                    {
                        restartTts();
                    }
                    Book book = getCurBook();
                    // EPUB books notify the shelf once per activity, using the "book_index" extra.
                    if (bookShelfNotified == 0 && book != null && book.getBookType() == Book.BookType.EPUB)
                    {
                        int bookIndex = getIntent().getIntExtra("book_index", -1);
                        BookShelfFragment.onBookOpened(book.getBookID(), BookReadingActivityNew.this, bookIndex);
                        bookShelfNotified = 1;
                    }
                    // Reading time is counted from the moment content is on screen.
                    lastReadTickTime.set(System.currentTimeMillis());
                }

                // A first online load that fails for network reasons shows a closing dialog. Other
                // errors go through handleException, and when it returns false a closing error
                // dialog is shown.
                @Override
                protected void onException(Exception e) throws RuntimeException
                {
                    boolean isNetworkErr = false;

                    Book book = getCurBook();

                    if (isFirstLoad() && book.getBookType() == Book.BookType.ONLINE)
                    {
                        if (!NetworkUtil.isAvailable(SupperApplication.getInstance()) || e instanceof UnknownHostException ||
                                e instanceof SocketTimeoutException || e instanceof ConnectException ||
                                e instanceof ConnectTimeoutException || e instanceof NetworkInvalableException)
                        {
                            isNetworkErr = true;
                        }
                    }

                    if (isNetworkErr)
                    {
                        SupperActivity.showSingleButtonDialog(BookReadingActivityNew.this, "错误提示", "网络不好,请检查网络设置\n重新获取", "关闭", new ProxyOnDismissListener.DialogCloseCallBack()
                        {
                            @Override
                            public void onDismiss(Context context, Bundle bundle)
                            {
                                BookReadingActivityNew.this.finish();
                            }
                        }, null);
                    } else
                    {
                        if (!BookReadingActivityNew.this.handleException(e, 1))
                        {
                            SupperActivity.showSingleButtonDialog(BookReadingActivityNew.this, "错误提示", getErrorMessage(e), "关闭", new ProxyOnDismissListener.DialogCloseCallBack()
                            {
                                @Override
                                public void onDismiss(Context context, Bundle bundle)
                                {
                                    BookReadingActivityNew.this.finish();
                                }
                            }, null);
                        }
                    }

                }

                @Override
                protected void onFinally() throws RuntimeException
                {
                    bookOpening = false;
                    if (isFirstLoad())
                    {
                        // Database status is checked once, after the first load.
                        checkDbStatus(getCurBook());
                    }

                    // Fills the menu's chapter list only while it is empty, preferring the static
                    // chapterList and falling back to the task's helper.
                    if (menuChapters == null || menuChapters.size() == 0)
                    {
                        if (chapterList != null && chapterList.size() > 0)
                        {
                            applyChapterList(chapterList);
                        } else
                        {
                            if (getResultHelper() != null && getResultHelper().getChapterInfos() != null)
                            {
                                applyChapterList(getResultHelper().getChapterInfos());
                            }
                        }
                    }
                    // Only a first load may keep the overlay up (needKeepLoading). It is then
                    // hidden by MSG_LOADING_TIMEOUT after 50 s or by onLoadFinished.
                    if (isFirstLoad())
                    {
                        if (!needKeepLoading())
                        {
                            setLoadingVisible(false, "startBookOpenInitTask");
                        } else
                        {
                            sendEmptyMessageDelayed(SettingService.MSG_LOADING_TIMEOUT, 50000L);
                        }
                    } else
                    {
                        setLoadingVisible(false, "startBookOpenInitTask");
                    }
                    reloadIfNeeded(false);
                    // Rebuilt on every open so the checked theme follows readerStyle.
                    setupFontThemeGrid();
                    // true makes the comment count visible when it is already cached.
                    loadChapterComments(true);
                    loadRecDiscount();
                }
            }.execute();
        }
    }

    /** 要申请的权限 */
    static final String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, //
            Manifest.permission.WRITE_EXTERNAL_STORAGE//
    };

    // ============================= "View" begin ================================

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    /**
     * 夜间模式滚动条
     * */
    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;

    /* 定时60按钮 */
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;
    /* 定时90按钮 */
    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;

    /* 下一章按钮 */
    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView nextPageButton;

    /* 上一章按钮 */
    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePrevView;

    /* 暂停，播放按钮 */
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPause;

    /* 发音人选项 */
    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;

    /* 发音人选项 */
    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    /* 发音人选项 */
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    /* 评论数量 */
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;
    // 正在加载
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

	boolean readerFlag ;


	/**
	 * Night mode shows the night indicator on a translucent dark background. Day mode shows the
	 * day indicator on the theme background, using theme "1" when no style exists. Views are
	 * changed only when their visibility differs.
	 */
	private void setLoadingVisible(boolean show, String from) {
        if (show) {
            if (isNightMode()) {
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (nightProgressBar.getVisibility() != View.VISIBLE) {
                    nightProgressBar.setVisibility(View.VISIBLE);
                }
                loadingView.setBackgroundColor(0x800F0F0F);
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (nightProgressBar.getVisibility() != View.GONE) {
                    nightProgressBar.setVisibility(View.GONE);
                }
                try {
                    FontTheme fontTheme = FontThemeRepository.getTheme(getReaderStyle() == null ? "1" : getReaderStyle().getThemeId());
                    if (fontTheme.getBgRes() > 0) {
                        loadingView.setBackgroundResource(fontTheme.getBgRes());
                    } else {
                        loadingView.setBackgroundColor(fontTheme.getBgColor());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The record and chapter list are applied before readerView.setHelper, so the title and
     * progress refresh index the new list. currentBookId is updated for setChapterList, the first
     * page is loaded and speech resumes.
     */
    private void setReaderHelper(ChapterHelper helper) {
        if (helper != null) {
            Book book = getCurBook();
            applyReadRecord(helper.getReadRecord());
            chapterList = helper.getChapterInfos();
            applyChapterList(chapterList);
            if (book != null) {
                currentBookId = book.getBookID();
            }
            readerView.setHelper(helper);
            try {
                readerView.loadCurPageInfoByFirst();
                playCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshChapterInfo();
            // The touch listener is installed only once, on the first helper.
            if (readerView != null && readerView.getMyTouchListener() == null) {
                readerView.setMyTouchListener(touchListener);
            }
        }
    }

	/**
	 * Null or empty lists and empty ids are ignored. A list for the current book replaces
	 * chapterList, and a list for another book only fills an empty one. For example, with
	 * currentBookId "A", a call for "B" leaves a 20-entry list untouched.
	 */
	public static void setChapterList(String bookID, List<ChapterInfo> chapters) {
		if (chapters == null || chapters.size() == 0 || StringUtil.isEmpty(bookID)) {
			return;
		}
		if (StringUtil.isNotEmpty(currentBookId) && currentBookId.equalsIgnoreCase(bookID)) {
			chapterList = chapters;
		} else {

			if (chapterList == null || chapterList.size() == 0) {
				chapterList = chapters;
			}

		}
	}

	/**
	 * Callers reach this only with ttsHelper set. A paused helper shows the play icon, otherwise
	 * the pause icon, tinted for the current mode.
	 */
	private void updatePlayIcon()
    {
        if (ttsHelper.isPaused())
        {
            pagePlayOrPause
                    .setImageResource(R.drawable.yunyin_play);
        } else
        {
            pagePlayOrPause
                    .setImageResource(R.drawable.yunyin_pause);
        }
        if (ReaderStyle.isNight())
        {
            pagePlayOrPause.setColorFilter(getResources()
                    .getColor(R.color.ls_b_r_img_col_night));
        } else
        {
            pagePlayOrPause.setColorFilter(getResources()
                    .getColor(R.color.col_353C46));
        }
    }

	/**
	 * Dispatches by view identity, or by id for popup menu items. Several branches record a
	 * statistic with chapter id "null" when the page info cannot be read.
	 */
	@Override
	public void onClick(View item) {
		super.onClick(item);
		Book book = getCurBook();
		// The VIP advert button records a click and opens the VIP screen.
		if (vipAdvertView == item) {
			String cId = "null";
			try {
				cId = readerView.getCurPageInfo().getChapterId() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
            SFHelper.addToDB(createActionRecord(StatActionType.click,null,"去广告_button")
                    .addParamForAction("chapter_id",cId));
			Intent intent = OpenVipActivity.newIntent(this, getClass().getName());
			startActivity(intent);
		} else if (gdtBannerCloseView == item) {
            String cId = "null";
            try {
                cId = readerView.getCurPageInfo().getChapterId() ;
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(createActionRecord(StatActionType.click,null,"关闭广告_button")
                    .addParamForAction("chapter_id",cId));
			showOpenAdvertDialog(this);
		}
		else if (item == advertImage) {
			// The image advert only reacts once its data has loaded.
			if (jxTitle != null) {
				SFHelper.addToDB(createActionRecord(StatActionType.click,jxTitle,"阅读页广告_item"));
				LandUtil.handLand(BookReadingActivityNew.this, jxTitle.getLand());
			}
		} else if (item == this.audioEntranceGroup) {
			// The discount entry opens the discount screen.
			String cId = "null";
			try {
				cId = readerView.getCurPageInfo().getChapterId() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		    SFHelper.addToDB(createActionRecord(StatActionType.click,null,"幸运折扣_button")
                    .addParamForAction("chapter_id",cId));
			Intent intent = R1Activity.getStartIntent(BookReadingActivityNew.this,"阅读界面-折扣入口");
			startActivity(intent);
		}
		 else if (item == this.rdCloseView) {
			String cId = "null";
			try {
				cId = readerView.getCurPageInfo().getChapterId() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
            SFHelper.addToDB(createActionRecord(StatActionType.click,null,"关闭幸运折扣_button")
                    .addParamForAction("chapter_id",cId));
			// Closing the discount entry hides it and clears the stored advert state.
			this.audioEntranceGroup.setVisibility(View.GONE);
			UserManager.clearAdvertState();
		}
		 else if (item == shareBottomLayout) {
			// 点击分享底部区域不做处理
		} else if (item == chapterBuyTips) {
			// Acts only while the EPUB prompt flag is 1. It resets the flag to 0 and, when the
			// page has no content, reopens the book from chapter 0.
			if (epubBuyPromptShown.get() == 1L) {
				epubBuyPromptShown.decrementAndGet();
				PageInfo pageInfo = this.readerView.getCurPageInfo();
				boolean isExistsContent = true;
				if (pageInfo == null) {
					isExistsContent = false;
				} else {
					if (pageInfo.getContentList() == null || pageInfo.getContentList().size() <= 0) {
						isExistsContent = false;
					}
				}

				// 当前页没有内容时从第一章重新打开
				if (!isExistsContent) {
					openBook(createDefaultRecord(), false);
				}
			}

		} else if (item.getId() == R.id.popup_book_reading_menu_book_detail) {
			// Popup menu items are matched by id because showReadingMenu inflates them fresh each
			// time.
			EventUtil.trackEvent("Read_Nav_Click", "书籍详情");
			dismissPopupWindow();
			startActivity(
					BookDetailsActivity.buildIntent(this, book, BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom()));
		}
		else if (item == speaker1View || item == speaker2View || item == speaker3View)
        {
            onSpeakerSelected((TextView) item, true);
        } else if (item == pagePlayOrPause)
        {
            // Speaking pauses. Paused or idle plays the queued text, or stops and plays when
            // nothing is queued. The highlight and icon are then redrawn.
            if (ttsHelper != null)
            {
                if (ttsHelper.isSpeaking())
                {
                    ttsHelper.pause();
                    EventUtil.trackEvent("Speaking_Operation", "暂停");
                } else if (ttsHelper.isPaused() || ttsHelper.getPlayStatus() == TTSHelper.PlayStatus.none)
                {
                    if (ttsHelper.hasQueue())
                    {
                        ttsHelper.play();
                    } else
                    {
                        ttsHelper.stop();
                        ttsHelper.play();
                    }
                    EventUtil.trackEvent("Speaking_Operation", "播放");
                }

                readerView.reDraw(ttsHelper.getHighlightRange());
                updatePlayIcon();

            }
        } else if (item == pagePrevView)
        {
            // 上一章
            this.ttsActive.set(true);
            // 恢复播放按钮的着色
            if (ReaderStyle.isNight())
            {
                pagePlayOrPause
                        .setColorFilter(getResources()
                                .getColor(R.color.ls_b_r_img_col_night));
            } else
            {
                pagePlayOrPause.setColorFilter(getResources()
                        .getColor(R.color.col_353C46));
            }
            // Setting ttsActive beforehand makes applyChapter restart speech on the new chapter.
            // The first chapter only shows a toast.
            if (readerView != null && readerView.getHelper() != null)
            {
                if (readerView.getHelper().isFirstChapter())
                {
                    ToastUtil.show(this, "当前已是第一章");
                } else
                {
                    ReadRecord readRecord = readerView.getCurrentReaderRecord();
                    if (readRecord != null)
                    {
                        this.openChapter(readRecord.getChapterIndex() - 1);
                        EventUtil.trackEvent("Speaking_Operation", "上一章");
                    }
                }
            }

        } else if (item == nextPageButton)
        {
            // 下一章
            this.ttsActive.set(true);

            // 恢复播放按钮的着色
            if (ReaderStyle.isNight())
            {
                pagePlayOrPause
                        .setColorFilter(getResources()
                                .getColor(R.color.ls_b_r_img_col_night));
            } else
            {
                pagePlayOrPause.setColorFilter(getResources()
                        .getColor(R.color.col_353C46));
            }
            // Same as the previous-chapter path but for the next chapter, with the last chapter
            // only showing a toast.
            if (readerView != null && readerView.getHelper() != null)
            {
                if (readerView.getHelper().isLastChapter())
                {
                    ToastUtil.show(this, "当前已是最后一章");
                } else
                {
                    ReadRecord readRecord = readerView.getCurrentReaderRecord();
                    if (readRecord != null)
                    {
                        this.openChapter(readRecord.getChapterIndex() + 1);
                    }
                    EventUtil.trackEvent("Speaking_Operation", "下一章");

                }
            }
        } else if (item == shareCloseView)
        {
            // Drops the preview views and QR bitmap and hides the share layer.
            clearShareView();
        } else if (item == shareButton)
        {
            shareExcerpt();
        } else if (item == speakerMoreView)
        {
            try
            {
                // Speech is paused before the engine settings screen opens.
                if (ttsHelper != null)
                {
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (item == bottomMenuMore)
        {
            // The popup menu replaces any open one.
            EventUtil.trackEvent("Read_Nav_Click", "更多");
            dismissPopupWindow();
            showReadingMenu();
        } else if (item == bottomMenuRoot)
        {
            toggleBottomMenu();
        }else if (item == styleRoot)
		{
			toggleStylePanel();
		}
        else if (item == menuTopLeftLayout)
		{
			// Back-arrow tap follows the same exit path as the back key.
			handleExit();
		}else if (item==moreSettingView)
		{
			// The style panel closes before the settings screen opens with the current style and
			// book.
			toggleStylePanel();
			startActivity(BookReadSetting.buildIntent(this, readerStyle, book));
		} else if (item == chapterNextView)
		{
			// The chapter buttons on the progress bar move one chapter, showing a toast at either
			// end.
			EventUtil.trackEvent("Read_Schedule_Click", "下一章");
			if (readerView != null && readerView.getHelper() != null)
			{
				if (readerView.getHelper().isLastChapter())
				{
					ToastUtil.show(this, "当前已是最后一章");
				} else
				{
					ReadRecord readRecord = readerView.getCurrentReaderRecord();
					if (readRecord != null)
					{
						this.openChapter(readRecord.getChapterIndex() + 1);
					}
				}
			}
		} else if (item == chapterPreView)
		{
			EventUtil.trackEvent("Read_Schedule_Click", "上一章");
			if (readerView != null && readerView.getHelper() != null)
			{
				if (readerView.getHelper().isFirstChapter())
				{
					ToastUtil.show(this, "当前已是第一章");
				} else
				{
					ReadRecord readRecord = readerView.getCurrentReaderRecord();
					if (readRecord != null)
					{
						this.openChapter(readRecord.getChapterIndex() - 1);
					}
				}
			}
		} else if (item == yuyinExitView)
		{
			//退出
			closeReader();
		}
		 else if (item == yuyinMenuRoot)
		{
			toggleVoicePanel(false, 0);
		}
		else if (item.getId() == R.id.popup_book_reading_menu_market_tv)
		{
			EventUtil.trackEvent("Read_Nav_Click", "添加书签");
			dismissPopupWindow();
            // The bookmark item saves a note for the current page through addCurrentChapterNote.
            addCurrentChapterNote();

		}

		else if (item.getId() == R.id.popup_book_reading_menu_share)
		{
			EventUtil.trackEvent("Read_Nav_Click", "分享本书");
			dismissPopupWindow();
			// The share helper is used in begin, set book, finish order.
			shareHelper.begin();
			shareHelper.setShareBook(book);
			shareHelper.finish();
		}

		else if (item.getId() == R.id.popup_book_reading_menu_search_tv)
		{
			EventUtil.trackEvent("Read_Nav_Click", "全文搜索");
			dismissPopupWindow();
			toggleBottomMenu();
			// The menu hides first; the search result comes back under request 114.
			startActivityForResult(BookReadSearchActivity.buildIntent(this, book), 114);
		}

		else if (item == fontSizeReduceView)
		{
			decreaseFontSize();
		} else if (item == fontSizePlusView)
		{
			increaseFontSize();
		} else if (item == bottomMenuDir)
		{
			EventUtil.trackEvent("Read_Tabbar_Click", "目录");
			// The directory needs a current record and returns under request 10.
			ReadRecord readRecord = this.readerView.getCurrentReaderRecord();
			if (readRecord == null)
			{
				ToastUtil.show(this, "helper 未初始化成功！");
				return;
			}
			toggleBottomMenu();
			startActivityForResult(BookDirNewActivity.buildIntent(this, book, readRecord.getChapterIndex()), 10);
		} else if (item == bottomMenuOptionsView)
		{
			//设置
			EventUtil.trackEvent("Read_Tabbar_Click", "设置");
			// The settings tab logs the page text, hides the menu and shows the style panel.
			PageInfo pageInfo = this.readerView.getCurPageInfo();
			CurlView.logPageInfoText(tag, pageInfo);
			toggleBottomMenu();
			toggleStylePanel();
		} else if (item == bottomMenuYunyin)
		{
			EventUtil.trackEvent("Read_Tabbar_Click", "朗读");
			// Starts or restarts speech; togglePlayback also toggles the bottom menu.
			togglePlayback();
			EventUtil.trackEvent(this, "Speaking_PV");
		} else if (item == bottomMenuComments)
		{
            EventUtil.trackEvent("Read_Nav_Click", "评论");
            // 书圈页面
            Book.BookType bookType = book.getBookType();
            // Online books open the current chapter's discussion. The listed file types open the
            // community web page with a token, and any other type opens the book club screen. The
            // count badge is then hidden.
            if (bookType == Book.BookType.ONLINE)
            {
                PageInfo pageinfo = readerView.getCurPageInfo();
                ReadRecord currentRecord = pageinfo.getCurReadRecord();
                String chapterID = readerView.getHelper().getChapterId(currentRecord.getChapterIndex());
                String title = readerView.getHelper().getChapterTitle(currentRecord.getChapterIndex());
                EventUtil.trackEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.buildIntent(BookReadingActivityNew.this, chapterID, title, book));
            } else if (bookType == Book.BookType.EPUB
                    || bookType == Book.BookType.PDF
                    || bookType == Book.BookType.TXT
                    || bookType == Book.BookType.PDFV2
                    || bookType == Book.BookType.EBK2
                    || bookType == Book.BookType.UMD)
            {
                String url = RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/home/", book.getBookID());
                startActivity(WebViewActivity.createIntent(this, book.getBookTitle(), url, false));

            } else
            {
                BookClub club = new BookClub(
                        book.getBookID(),
                        book.getBookDesc(),
                        book.getBookTitle(),
                        book.getBookCoverURL(),
                        0
                );
                club.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.buildIntent(this, club,club.isCartoon()));
            }
            commentsCountText.setVisibility(View.GONE);
        } else if (item == menuNightView)
		{
			//切换夜间模式
			boolean night = "night".equals(ServiceLocator.getInstance().getCurrentSkin());
			// The current skin decides the direction: "night" switches to day and anything else to
			// night.
			String eventName = night ? "白天" : "黑夜";
			EventUtil.trackEvent("Read_Tabbar_Click", eventName);
			String themeName = night ? "day" : "night";
			ServiceLocator.getInstance().changeMode(themeName);
			sendEvent(new BaseEvent( Location.any,SettingService.ACTION_THEME_CHANGED));
			if (readerStyle != null)
			{
				// The style's night flag is kept in step with the skin.
				readerStyle.setNight(!night);
			}
			applyStatusBarColor();
			toggleBottomMenu();
			// Stamping lastDownloadTime stops the reload from opening a purchase screen within 5
			// s.
			lastDownloadTime.set(System.currentTimeMillis());
			reloadReader(true);
		} else if (item == buyButton && readerView != null && readerView.getHelper() != null)
		{
			// Free books take mode 1, VIP readers with time left take mode 2 (whole book) or 3,
			// whole-book buyers go straight to buyWholeBook, and the rest take mode 5. Modes 1 and
			// 5 run onBatchBuy for online books, mode 3 does too, and mode 2 does nothing further.
			VipInfo vipInfo = UserManager.getVipInfo();
			int buyMode;
			if (book.getBookScore() <= 0.0F)
			{
				EventUtil.trackEvent("Read_Nav_Click", "批量下载");
				buyMode = 1;
			} else if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0L)
			{
				if (book.isNeedBuyAll())
				{
					EventUtil.trackEvent("Read_Nav_Click", "批量下载");
					buyMode = 2;
				} else
				{
					EventUtil.trackEvent("Read_Nav_Click", "批量下载");
					buyMode = 3;
				}
			} else
			{
				if (book.isNeedBuyAll())
				{
					EventUtil.trackEvent("Read_Nav_Click", "整本购买");
					buyWholeBook(book);
					return;
				}
				EventUtil.trackEvent("Read_Nav_Click", "批量购买");
				buyMode = 5;
			}
			if (book != null && book.isImportedBook())
			{
				setBuyButtonVisible(false, "book.isImportedBook()");
			}
			updateBuyIcon();
			if (buyMode == 1 && book.getBookType() == Book.BookType.ONLINE)
			{
				onBatchBuy();
			} else if (buyMode != 2 && buyMode != 3)
			{
				if (buyMode == 5)
				{
					onBatchBuy();
				}
			} else if (!book.isNeedBuyAll() && book.getBookType() == Book.BookType.ONLINE)
			{
				onBatchBuy();
			}
		}

	}

    /**
     * Marks a batch purchase so a successful recharge resumes purchaseChapters, then refreshes buy
     * state, hides the tips and toggles the menu.
     */
    private void onBatchBuy() {
        setLastBuyType(LastBuyType.batch_buy);
        refreshBuyState();
        if (chapterBuyTips.getVisibility() == View.VISIBLE) {
            chapterBuyTips.setVisibility(View.GONE);
        }
        toggleBottomMenu();
    }

    /**
     * Record at chapter 0, start of content, for the current book.
     */
    private ReadRecord createDefaultRecord() {
        ReadRecord readRecord = new ReadRecord();
        readRecord.setBookID(getCurBook().getBookID());
        readRecord.setChapterIndex(0);
        readRecord.setShowableIndex(0);
        readRecord.setIndexOfShowable(0);
        return readRecord;
    }

	/**
	 * Shuts speech down completely: flag, helper, speaker and voice panel.
	 */
	void closeReader() {
		this.ttsActive.set(false);
		if (ttsHelper != null)
		{
			ttsHelper.stop();
			ttsHelper.release();
			ttsHelper = null;
		}

		// Cleared so loadSpeakers seeds it again from the default next time.
		currentSpeaker = null;
        // Mode -1 hides the panel; rightIn true reloads the speakers.
        toggleVoicePanel(true, -1);
		if (readerView != null)
		{
			readerView.resetSelectView();
		}
		// The listener is removed first so stopTimer's unchecking does not reach onCheckedChanged
		// and start a new countdown.
		timerRadioGroup.setOnCheckedChangeListener(null);
		stopTimer(true);
	}



    /**
     * Used by the font theme grid; touches are passed to the activity's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return super.onTouchEvent(event);
    }


    /**
     * Total seconds counted by updateReadTime.
     */
    private final AtomicLong lastReadTime=new AtomicLong(0);
    /**
     * Seconds counted but not yet saved; updateReadTime saves them from 120 upwards, or at any
     * value when forced.
     */
    private volatile int pendingReadSeconds;

    /**
     * Handles recharge success, reader close, style change and login events.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);

        if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        // Ignored unless a purchase started this flow (lastBuyType set).
                        if(lastBuyType==null){
                            return;
                        }
                        try {
                            // Reloads settings and resumes the interrupted purchase.
                            executeEvent2("1");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        BaseEvent be = (BaseEvent) getData();
                        if (be == null) {
                            return;
                        }
                        Book book = getCurBook();
                        Map map = be.getExtra();
                        if (map == null) {
                            return;
                        }
                        String sourceType = null;
                        // The source is "4" for a whole-book purchase and "2" for a batch one,
                        // overridden by the book's own "65" source. Without a source or book
                        // nothing is submitted.
                        if (lastBuyType == LastBuyType.zenben_buy) {
                            sourceType = "4";
                        } else if (lastBuyType == LastBuyType.batch_buy) {
                            sourceType = "2";
                        }

                        if(book!=null&& "65".equals(book.getFromSource())){
                            sourceType=book.getFromSource();
                        }

                        if (sourceType == null || book == null) {
                            return;
                        }
                        TempUserSourceParam param = TempUserSourceParam.createByRecharge(book.getBookID(), sourceType);
                        // Gold and money come as strings in the event extras; a parse failure is
                        // caught by the outer handler.
                        param.setGold(Integer.parseInt((String) map.get("_gold_")));
                        param.setMoney(Float.parseFloat((String) map.get("_money_")));
                        SFHelper.submit(param);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_CLOSE_READER) {
            // Posted to the task handler; only acts when speech is running.
            AsyncTask.getTaskHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(ttsHelper!=null) {
                        closeReader();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_READER_STYLE_CHANGED) {
            ReaderStyle style = (ReaderStyle) event.getData();
            if (style == null) {
                LogUtil.w(tag, "executeEvent(),style is null");
                return;
            }
            setReaderStyle(style);
            //触发更新事件到这儿，还要做2件事，1，是把阅读器的样式保存到数据库，2是告诉阅读器要修改样式了
            try {
                // The style is saved before it is applied.
                database.saveReaderStyle(readerStyle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(readerView.getHelper()==null){
                            return;
                        }
                        if (readerStyle != null) {
                            ServiceLocator.getInstance().applySkin(getGlobalView());
                            ServiceLocator.getInstance().applySkin(getGlobalView());
                            // The view gets a clone rather than the shared static object.
                            readerView.updateReaderStyle(readerStyle.clone(), true);
                        }
                        // Speech pauses and restarts on the restyled page.
                        pauseTts();
                        playCurrentPage();
                        refreshChapterInfo();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        }else if(event.getWhat()==SettingService.EVENT_USER_LOGIN){
            // A fresh login refreshes user info when the user id is non-empty.
            User u= UserManager.getLoginUser();
            if(u!=null){
                String uid=u.getUserID();
                if(!StringUtil.isEmpty(uid)){
                    refreshUserInfo(uid);
                }
            }
        }
    }

    /**
     * Marks only the tapped theme as checked and stores its id. In night mode it switches the skin
     * to day and shows the day slider, then reloads the page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        if (parent == fontThemeGrid) {
            String themeID = fontThemeAdapter.getItem(position).getData().getId();
            List<AdapterItem<FontTheme, FontThemeHolder>> items = fontThemeAdapter.getItems();
            for (AdapterItem<FontTheme, FontThemeHolder> temp : items) {
                FontTheme theme = temp.getData();
                boolean checked = theme.getId().equals(themeID);
                temp.getState().setChecked(checked);
            }
            readerStyle.setThemeId(themeID);
            if (isNightMode()) {
                ServiceLocator.getInstance().changeMode("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_SKIN_CHANGED));
                daySeekBar.setVisibility(View.VISIBLE);
                styleNightSeekBar.setVisibility(View.GONE);
            }
            lastDownloadTime.set(System.currentTimeMillis());
            reloadReader(true);
            fontThemeAdapter.notifyDataSetChanged();
            EventUtil.onEvent("Read_Setting_Used","背景_"+fontThemeAdapter.getItem(position).getData().getName());
        }
    }

    /**
     * Both brightness sliders change the top panel alpha, not screen brightness: alpha = 0.5 -
     * 0.005 * progress, so 40 gives 0.3 and 100 gives 0. Auto brightness is switched off and the
     * other slider mirrors the value.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (bar == daySeekBar || bar == styleNightSeekBar) {
            if (fromUser) {
                if (BrightnessUtil.isAutoBrightness(getContentResolver())) {
                    BrightnessUtil.stopAutoBrightness(this);
                }
                int value = Math.max(bar.getProgress(), 0);
                topPanel.setAlpha(0.5F - 0.005F * value);
                if (bar == styleNightSeekBar) {
                    daySeekBar.setProgress(value);
                } else if (bar == daySeekBar) {
                    styleNightSeekBar.setProgress(value);
                }
            }
        } else if ((bar == progressDaySeekBar || bar == progressNightSeekBar) && fromUser) {
            // Chapter progress is capped at 99 and shown as a percent until the drag ends.
            pendingProgress.set(Math.min(99, bar.getProgress()));
            progressIndexText.setText(pendingProgress.get() + "%");
            if (chapterLayout.getVisibility() != View.VISIBLE) {
                chapterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the system brightness, reads it back and applies it to the window only inside 1..255.
     * For example, 128 becomes 128/255 ≈ 0.502.
     */
    private void setScreenBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(), "screen_brightness", brightness);
        int saved = Settings.System.getInt(getContentResolver(), "screen_brightness", -1);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (1 <= saved && saved <= 255) {
            attributes.screenBrightness = saved / 255.0F;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The dragged percent is turned into a position, the helper jumps there and the page,
        // speech and chapter info refresh.
        if ((bar == progressDaySeekBar || bar == progressNightSeekBar) && pendingProgress.get() != -1) {
            ReadRecord record = getReadRecordByPercent(pendingProgress.get(), readerView.getHelper());
            if (record != null) {
                try {
                    readerView.getHelper().jumpTo(record);
                    record.print(tag);
                    readerView.loadCurPageInfoByFirst();
                    playCurrentPage();
                    refreshChapterInfo();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            chapterLayout.setVisibility(View.VISIBLE);
        } else if (bar == ttsDaySeekBar || bar == yuyinNightSeekBar) {
            EventUtil.onEvent("Read_Schedule_Click","拖动");
            int progress = bar.getProgress();
            UserManager.saveTtsSpeed(progress);
            if (ttsHelper != null) {
                ttsHelper.setSpeed(progress);
                redrawCurrentPage();
            }
        } else if (bar == daySeekBar || bar == styleNightSeekBar) {
            UserManager.saveScreenAlpha(topPanel.getAlpha());
        }
    }

    //把百分比换算成阅读位置，按各段文字长度累加定位
    public static ReadRecord getReadRecordByPercent(float percent, ChapterHelper helper) {
        // Lengths 100, 200 and 300 give a total of 600. At 50% the target is 300; the running sum
        // reaches 300 at index 1, so the result is showable index 1 at offset 200 - (300 - 300) =
        // 200. The helper's own record is changed and returned; null when there is no helper.
        int index = 0;
        if (percent > 100.0F) {
            percent = 100.0F;
        }
        ReadRecord record;
        if (helper == null) {
            record = null;
        } else {
            ArrayList<PageContentItem> items = helper.getContentItems();
            record = helper.getReadRecord();
            if (record == null) {
                record = new ReadRecord();
                record.setChapterIndex(0);
                record.setBookID(helper.getBook().getBookID());
            }
            if (items != null && items.size() != 0) {
                int total = 0;
                for (PageContentItem item : items) {
                    total = item.getText().length() + total;
                }
                // Integer truncation of the target means low percents can point to offset 0 of the
                // first item.
                int target = (int) (percent / 100.0F * total);
                int sum = 0;
                for (PageContentItem item : items) {
                    sum += item.getText().length();
                    if (sum >= target) {
                        record.setShowableIndex(index);
                        record.setIndexOfShowable(item.getText().length() - (sum - target));
                        break;
                    }
                    index++;
                }
            }
        }
        return record;
    }

    /**
     * When checkRunOnUI throws, the work is posted to the UI thread; the finally block still posts
     * the follow-up tasks even after the early return.
     */
    @Override
    public void onPageChanged() {
        try {
            super.checkRunOnUI();
            refreshChapterInfo();
            playCurrentPage();
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        refreshChapterInfo();
                        playCurrentPage();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return;
        } finally {
            // Follow-up work after every page change: reward statistic, reading time, comments,
            // page state, banner visibility and discount entry.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo curPageInfo = readerView.getCurPageInfo();
                        if (curPageInfo != null && curPageInfo.hasGrantAndComments()) {
                            EventUtil.onEvent("Read_Reward_PV", getCurBook().getBookTitle());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    updateReadTime();
                    loadChapterComments(false);
                    refreshPageState(false);
                    updateBannerVisibility(0);
                    loadRecDiscount();
                }
            });
        }
    }

    /**
     * Non-forced tick.
     */
    private void updateReadTime() {
        updateReadTime(0);
    }

    //force=1时立即保存已累计的阅读时长，否则满120秒才保存
    private void updateReadTime(int force) {
        // Each interval counts at most 120 s. For example, 90 s leaves 90 pending (under 120, not
        // saved); a later 50 s brings 140, which is saved and reset. Ten idle minutes count as 120
        // s.
        synchronized (lastReadTickTime) {
            long last = lastReadTickTime.get();
            if (last > 0L) {
                long now = System.currentTimeMillis();
                long elapsed = Math.abs(now - last);
                int seconds = Math.min((int) (elapsed / 1000L), 120);
                pendingReadSeconds = seconds + pendingReadSeconds;
                lastReadTime.addAndGet(seconds);
                String time = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                // force 1 lowers the threshold to 0, so onDestroy saves any remainder.
                if (pendingReadSeconds >= (force != 1 ? 120 : 0)) {
                    ReadLog.saveReadLog2(new ReadTimeItem(getCurBook().getBookID(), pendingReadSeconds, time), true);
                    pendingReadSeconds = 0;
                }
                lastReadTickTime.set(now);
            }
        }
    }

    /**
     * State -1 hides the overlay after 1 s, state 2 hides it at once, and other values are
     * ignored.
     */
    @Override
    public void onLoadFinished(long state) {
        LogUtil.i(tag, "onLoadFinished(" + state + ")");
        if (state == -1L) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                sendEmptyMessageDelayed(SettingService.MSG_HIDE_LOADING, 1000L);
            }
        } else if (state == 2L && loadingView.getVisibility() == View.VISIBLE) {
            sendEmptyMessage(SettingService.MSG_HIDE_LOADING);
        }
    }

    /**
     * Mirrors the reader view's loading state on the overlay.
     */
    @Override
    public void onLoadingStateChanged(boolean loading) {
        setLoadingVisible(loading, "onLoadingStateChanged()");
    }

    /**
     * Same UI-thread fallback as onPageChanged.
     */
    @Override
    public void onToggleMenu() {
        try {
            super.checkRunOnUI();
            toggleBottomMenu();
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu();
                }
            });
        }
    }

    /**
     * Like onPageChanged, but without the reward statistic and comment reload.
     */
    @Override
    public void onPageRefreshed() {
        try {
            super.checkRunOnUI();
            refreshChapterInfo();
            playCurrentPage();
        } catch (Exception ex) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        refreshChapterInfo();
                        playCurrentPage();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            return;
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    updateReadTime();
                    refreshPageState(false);
                    updateBannerVisibility(0);
                    loadRecDiscount();
                }
            });
        }
    }

    /**
     * Builds a single-row grid with one column per theme. With a 1080 px screen and 75 px for 25
     * dp, sw = 1005 and columnWidth = 1005/4 - 75/5 = 236, so six themes need 236*6 + 75 = 1491
     * px.
     */
    private void setupFontThemeGrid(){
        String dayThemeID=readerStyle.getThemeId();
        fontThemeAdapter=new FontThemeAdapter(this);
        List<FontTheme> themes=FontThemeRepository.getThemes();
        for(FontTheme theme:themes){
            boolean checked=false;
            if(theme.getId().equals(dayThemeID)){
                checked=true;
            }
            fontThemeAdapter.addItem(theme,new FontThemeHolder(checked));
        }


        fontThemeGrid.setAdapter(fontThemeAdapter);
        fontThemeGrid.setOnItemClickListener(this);
        fontThemeGrid.setOnTouchListener(this);

        int count=fontThemeAdapter.getCount();
        int margin=ScreenUtil.dip2px(this,25);
        int sw=SupperApplication.getScreenWidth()-margin;
        int columnWidth=sw/4-margin/5;
        int total=columnWidth*count+margin;
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)fontThemeGrid.getLayoutParams();
        if(params==null){
            params=new LinearLayout.LayoutParams(total,LinearLayout.LayoutParams.MATCH_PARENT);
        }else{
            params.width=total;
        }

        fontThemeGrid.setLayoutParams(params);
        fontThemeGrid.setColumnWidth(columnWidth);
        fontThemeGrid.setHorizontalSpacing(0);
        fontThemeGrid.setStretchMode(GridView.NO_STRETCH);
        fontThemeGrid.setNumColumns(count);
    }


    /**
     * Flips the bottom menu, then handles buy button, progress text, system bars and ad
     * visibility. When the user or book is free it returns right after hiding the buy button and
     * skips the rest.
     */
    private void toggleBottomMenu() {

        boolean bottomMenuShowing = false;
        if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
            bottomMenuRoot.setVisibility(View.GONE);
        } else {
            bottomMenuRoot.setVisibility(View.VISIBLE);
            bottomMenuShowing = true;
        }

        Book book = getCurBook();
        if (book != null && book.getBookType() != Book.BookType.ONLINE && book.getBookScore()==0.0f) {
            setBuyButtonVisible(false, "toggleForBottomMenuLayout()");
        } else {//在线书要根据其他条件判断
            if (User.hasGlobalFree() || (book != null && book.hasFree())) {
                buyButton.setVisibility(View.GONE);
                LogUtil.e(tag, "setBuyButtonVisible(false),from=" + "toggleForBottomMenuLayout()" + ",User.hasGlobalFree(2) or book.hasFree(2)");
                return;
            }
        }

        // On opening, the chapter percent is read from the slider of the current mode (capped at
        // 100). The chapter layout is made INVISIBLE to keep its space, and a progress update
        // follows after 300 ms.
        if(currentIndex==0&&bottomMenuShowing){
            int cur=0;
            if(ReaderStyle.isNight()){
                cur=progressNightSeekBar.getProgress();
            }else{
                cur=progressDaySeekBar.getProgress();
            }
            if(cur>=100){
                cur=100;
            }
            progressIndexText.setText(cur+"%");
            if(chapterLayout.getVisibility()!=View.VISIBLE){
                chapterLayout.setVisibility(View.INVISIBLE);
            }
            this.sendEmptyMessageDelayed(SettingService.MSG_UPDATE_PROGRESS,300);
        }

        updateProgressBarMode();
        // System bars are shown only while the bottom menu is visible. The menu margin uses
        // statusBarHeight when the bars are shown.
        boolean ignoreSystemBar = !(bottomMenuRoot.getVisibility() == View.VISIBLE);
        try {
            if (ignoreSystemBar) {
                addFullScreenFlag();
                hideSystemUi();
                setBottomMenuMargin(0);
            } else {
                clearFullScreenFlag();
                setBottomMenuMargin(statusBarHeight);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Showing the menu records a view of the image advert once it has loaded.
        if(bottomMenuShowing&&jxTitle!=null){
            SFHelper.addToDB(createActionRecord(StatActionType.view,jxTitle,"阅读页广告_item"));
        }
        refreshAdVisibility();
    }


    /**
     * Flips the style panel and shows the slider for the current mode.
     */
    private void toggleStylePanel() {
        if (styleRoot.getVisibility() == View.VISIBLE) {
            styleRoot.setVisibility(View.GONE);
        } else {
            styleRoot.setVisibility(View.VISIBLE);
        }
        updateStyleBarMode();
    }

    //mode=0切换消息栏
    //mode=1，显示
    //mode=-1，隐藏
    private void toggleVoicePanel(boolean rightIn,int mode) {
        // Mode 0 toggles, 1 shows and any other value hides. Showing reloads speakers, sets the
        // play/pause icon and tints, and re-attaches the timer listener.
        int v = 0;
        if (mode == 0) {
            v = yuyinMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        } else if (mode == 1) {
            v = View.VISIBLE;
        } else {
            v = View.GONE;
        }
        yuyinMenuRoot.setVisibility(v);
        if (v == View.VISIBLE) {
            loadSpeakers();
            if(ttsHelper!=null&&ttsHelper.isPlaying()){
                pagePlayOrPause.setImageResource(R.drawable.yunyin_pause);
            }else{
                pagePlayOrPause.setImageResource(R.drawable.yunyin_play);
            }
            int c=getResources().getColor(R.color.col_353C46);
            if(ReaderStyle.isNight()){
                c=getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            pagePlayOrPause.setColorFilter(c);
            pagePrevView.setColorFilter(c);
            nextPageButton.setColorFilter(c);
            timerRadioGroup.setOnCheckedChangeListener(this);
        }
        updateTtsBarMode();
        // A hidden panel reloads speakers only when rightIn is true.
        if (v != View.VISIBLE) {
            if (rightIn) {
                loadSpeakers();
            }
        }
    }

    // 不为-1时，直接作为本章进度显示，用后重置为-1
    private final AtomicInteger pendingProgress=new AtomicInteger(-1);

    // 上次上报的章节id
    private volatile String lastChapterId;

    /**
     * Created once in initTts and reused for every new helper.
     */
    private TtsListener ttsListener;

    String extraText;

    /**
     * Sets RESULT_OK and releases speech. It finishes directly unless this is an online book known
     * to be missing from the shelf database.
     */
    private void handleExit() {
        setResult(RESULT_OK);
        if (ttsHelper != null) {
            ttsHelper.release();
            ttsHelper = null;
        }
        Book book = getCurBook();
        //如果检查过数据库有此书了 就直接结束 或者不是网络书籍不做处理
        if (book == null || book.getBookType() != Book.BookType.ONLINE || !(bookDbStatus == BookDBStatus.unexists)) {
            finish();
            return;
        }
        // With chapters already bought, the book goes on the shelf without asking; otherwise a
        // confirm dialog is shown and its view recorded.
        if (getBuyHistory().size() > 0) {
            addToBookshelf(true);
        } else {
            SupperActivity.showConfirmDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ProxyOnClickListener.DialogCallBack() {
                @Override
                public void onOK(Bundle param) {
                    StatRecord statRecord = createActionRecord(StatActionType.click, null, "加入书架_button");
                    try {
                        statRecord.addParamForAction("chapter_id", readerView.getCurPageInfo().getChapterId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SFHelper.addToDB(statRecord);
                    addToBookshelf(true);
                }

                @Override
                public void onCancel(Bundle param) {
                    onAddToShelfCancelled();
                }
            });
            StatRecord statRecord = createActionRecord(StatActionType.view, null, "加入书架_button");
            try {
                statRecord.addParamForAction("chapter_id", readerView.getCurPageInfo().getChapterId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(statRecord);
        }
    }

    //更新进度条样式（夜间/白天）
    private void updateProgressBarMode() {
        // Also marks the night icon selected in night mode.
        boolean nightMode = isNightMode();
        nightImageView.setSelected(nightMode);
        if (nightMode) {
            progressDaySeekBar.setVisibility(View.GONE);
            progressNightSeekBar.setVisibility(View.VISIBLE);
        } else {
            progressDaySeekBar.setVisibility(View.VISIBLE);
            progressNightSeekBar.setVisibility(View.GONE);
        }
    }

    //检查显示/隐藏白天或者夜间调节条
    private void updateStyleBarMode() {
        if (isNightMode()) {//夜间
            daySeekBar.setVisibility(View.GONE);
            styleNightSeekBar.setVisibility(View.VISIBLE);
        } else {
            daySeekBar.setVisibility(View.VISIBLE);
            styleNightSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * 检查显示/隐藏白天或者夜间语音调节条
     */
    private void updateTtsBarMode() {
        if (isNightMode()) {
            ttsDaySeekBar.setVisibility(View.GONE);
            yuyinNightSeekBar.setVisibility(View.VISIBLE);
        } else {
            ttsDaySeekBar.setVisibility(View.VISIBLE);
            yuyinNightSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置底部菜单margin
     */
    private void setBottomMenuMargin(int bottom) {
        // Negative values become 0, and values over half the screen height become 50. For example,
        // 1000 on a 1920 px screen becomes 50. The value is applied as the menu's top margin.
        if (bottom < 0) {
            bottom = 0;
        }
        int screenHeight = SupperApplication.getScreenHeight();
        if (screenHeight > 0 && bottom > screenHeight / 2) {
            bottom = 50;
        }
        if (bottomMenuRoot != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomMenuRoot.getLayoutParams();
            if (lp != null) {
                lp.setMargins(0, bottom, 0, 0);
                bottomMenuRoot.setLayoutParams(lp);
            }
        }
    }

    // 缩小字体
    private void decreaseFontSize() {
        // 30 is the floor. At or below it, a toast shows and the button is disabled; otherwise the
        // size drops by one step, clamped to 30, and the page reloads.
        int fontSize = readerStyle.getFontSize();
        if (fontSize <= 30) {
            ToastUtil.show(this, "已经是最小字体");
            fontSizeReduceView.setEnabled(false);
        } else {
            fontSizePlusView.setEnabled(true);
            int newSize = fontSize - ReaderStyle.FONT_SIZE_STEP;
            if (newSize < 30) {
                newSize = 30;
            }
            readerStyle.setFontSize(newSize);
            reloadReader(true);
        }
    }

    // 增大字体
    private void increaseFontSize() {
        // Mirror of decreaseFontSize with ReaderStyle.FONT_SIZE_MAX as the ceiling.
        int fontSize = readerStyle.getFontSize();
        if (fontSize >= ReaderStyle.FONT_SIZE_MAX) {
            ToastUtil.show(this, "已经是最大字体");
            fontSizePlusView.setEnabled(false);
        } else {
            fontSizeReduceView.setEnabled(true);
            int newSize = fontSize + ReaderStyle.FONT_SIZE_STEP;
            if (newSize > ReaderStyle.FONT_SIZE_MAX) {
                newSize = ReaderStyle.FONT_SIZE_MAX;
            }
            readerStyle.setFontSize(newSize);
            reloadReader(true);
        }
    }

    /**
     * Reloads only when refreshScreen is true.
     */
    private void reloadIfNeeded(boolean refreshScreen) {
        if (refreshScreen) {
            reloadReader(true);
        }
    }

    /**
     * The font buttons are disabled while the style is applied and the page reloads, and are
     * always re-enabled afterwards, so a size limit is only found on the next press.
     */
    private void reloadReader(boolean doAnim) {
        setFontButtonsEnabled(false);
        try {
            // 应用阅读样式
            readerView.getHelper().setReaderStyle(readerStyle);
            applyReaderBackground();
            // 刷新章节信息
            refreshChapterInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(doAnim);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setFontButtonsEnabled(true);
        }
    }

    private void setFontButtonsEnabled(boolean enabled) {
        fontSizeReduceView.setClickable(enabled);
        fontSizePlusView.setClickable(enabled);
        fontSizeReduceView.setEnabled(enabled);
        fontSizePlusView.setEnabled(enabled);
    }

    /**
     * Dispatches handler messages. -3 is the delayed progress update, and -2 only removes itself.
     */
    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == -3) { // 延迟更新进度
            PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getCurPPR() != null) {
                updateProgress(pi, "2");
            }
        } else if (msg.what == msgAdvert) {
            updateAdMarginTop();
        } else if (msg.what == msgHideUi) {
            hideSystemUi();
        } else if (msg.what == -2) {
            removeMessage(msg.what);
        } else if (msg.what == SettingService.WHAT_SHOW_CHAPTER_TIP) {
            // The chapter tip fades in over 1 s and hides again 1.5 s later.
            AnimationUtil.showWithAnimation(chapterLayout, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chapterLayout.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(SettingService.WHAT_HIDE_CHAPTER_TIP, 1500);
                }
            }, 1000);
        } else if (msg.what == SettingService.WHAT_HIDE_CHAPTER_TIP) {
            AnimationUtil.hideWithAnimation(chapterLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chapterLayout.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (msg.what == SettingService.WHAT_UPDATE_TIMER) {//更新定时按钮
            // Updates the countdown text on the matching timer button.
            RadioButton b = timerButtonFor(msg.arg1);
            if (b != null) {
                b.setText(msg.obj.toString());
            }
        } else if (msg.what == SettingService.WHAT_TIMER_END) {//时间到
            // When the timer ends, the label is reset and speech shuts down.
            RadioButton b = timerButtonFor(msg.arg1);
            if (b != null) {
                b.setText(msg.arg1 + "分钟");
            }
            if (ttsHelper != null) {
                closeReader();
            }
        } else if (msg.what == SettingService.WHAT_CLOSE_DIALOG) {//关闭loading
            setLoadingVisible(false, "WHAT_CLOSE_DIALOG");
        } else if (!clockRunning) {
            // Once clockRunning is false, every message not matched above ends here and only
            // removes pending clock updates, so the speech service check below is skipped while
            // paused.
            removeMessage(SettingService.WHAT_UPDATE_CLOCK);
        } else if (msg.what == SettingService.WHAT_UPDATE_CLOCK) {
            // The clock refreshes every 45 s while running.
            String cur = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            currentTimeView.setText(cur);
            removeMessage(SettingService.WHAT_UPDATE_CLOCK);
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_CLOCK, 45000);
        } else if (msg.what == SettingService.WHAT_CHECK_TTS_SERVICE) {
            // 讯飞语音未启动超时 提示用户
            if (ttsHelper != null && !ttsHelper.isReady()) {
                // Shown when the speech helper is still not ready 3 s after initTts.
                ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", Toast.LENGTH_LONG);
            }
        }
    }

    // 刷新章节信息
    private void refreshChapterInfo() {
        // Without a record only the view of chapter 0 is recorded. Otherwise the title comes from
        // chapterList with a negative index corrected to 0, a chapter view is recorded when the id
        // changes, the clock starts and progress updates.
        updateAdMarginTop();
        //更新当前章节信息
        Book book = getCurBook();
        ReadRecord rd = readerView.getCurrentReaderRecord();
        String chapterId = null;
        if (rd == null) {
            try {
                chapterId = readerView.getHelper().getChapterId(0);
                recordChapterView(chapterId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String title;
            try {
                int chapterIndex = rd.getChapterIndex();
                if (chapterIndex < 0) {
                    rd.setChapterIndex(chapterIndex = 0);
                }
                ChapterInfo cInfo = chapterList.get(rd.getChapterIndex());
                title = cInfo.getTitle();
                if (title != null && title.trim().length() > 0) {
                    title = title.trim().replace("\r", "").replace("\n", "");
                }
                chapterTitleView.setText(title);
                // 统计
                if (book.getBookType() == Book.BookType.ONLINE) {
                    // Only online books record chapter views, and only on a chapter change.
                    chapterId = readerView.getHelper().getChapterId(chapterIndex);
                    if (!StringUtil.isEmpty(chapterId) && !chapterId.equals(lastChapterId)) {
                        recordChapterView(chapterId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_CLOCK, 45000);
            updateProgress(null, "1");
            onReaderReady();
        }
    }

    private void recordChapterView(String chapterId) {
        StatRecord statRecord = createActionRecord(StatActionType.view, null, "章节_content");
        try {
            statRecord.addParamForAction("chapter_id", chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SFHelper.addToDB(statRecord);
        lastChapterId = chapterId;
    }

    /**
     * Chapter progress comes from character counts; overall progress adds the chapter's share.
     * With 10 chapters at index 3: start 30, span 10. Items 100, 100 and 200 (total 400) with end
     * index 1 give 200, so 50% of the chapter and 30 + 5 = 35.0 overall.
     */
    private void updateProgress(PageInfo pi, String from) {
        ReadRecord rd = readerView.getCurrentReaderRecord();
        if (rd == null) {
            return;
        }
        try {
            if (pi == null) {
                pi = readerView.getCurPageInfo();
            }

            List<ChapterInfo> chapters = chapterList;
            int totalNum = chapters.size();

            int chapterIndex = 0;
            if (pi != null && pi.getCurPPR() != null) {
                chapterIndex = pi.getCurPPR().getChapterIndex();
            } else {
                chapterIndex = rd.getChapterIndex();
            }
            double startPercent = chapterIndex * 100d / totalNum;
            double endPercent = (chapterIndex + 1) * 100d / totalNum;
            double chapterSpan = endPercent - startPercent;

            ArrayList<PageContentItem> allContentList = readerView.getHelper().getChapterItems(chapterIndex);
            int totalCharWithTag = 0;
            int curCharWithTag = 0;
            int tmpEndShowableIndex = Math.max(readerView.getHelper().getEndShowableIndex(), 0);
            int idx = 0;

            // Page info gives the exact last showable index. Without it the helper's value, or its
            // record's index when that is 0, is used, and from "1" retries after 500 ms through
            // message -3.
            if (pi != null && pi.getCurPPR() != null) {
                tmpEndShowableIndex = Math.max(pi.getCurPPR().getEndShowableIndex(), 0);
                LogUtil.e(tag, "proStr=,tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
            } else {
                if (tmpEndShowableIndex == 0) {
                    tmpEndShowableIndex = readerView.getHelper().getReadRecord().getShowableIndex();
                }
                LogUtil.e(tag, "proStr=,tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
                if ("1".equals(from)) {
                    sendEmptyMessageDelayed(-3, 500);
                }

            }
            // Counts text length across every item of the chapter, including tag text, and notes
            // the running total, up to and including that item, when the loop reaches the last
            // showable index.
            for (PageContentItem tmpItem : allContentList) {
                int tmpLen = tmpItem.getText().length();
                totalCharWithTag += tmpLen;
                if (idx == tmpEndShowableIndex) {
                    curCharWithTag = totalCharWithTag;
                }
                idx++;
            }
            // An end index past the items leaves 0, which is treated as the whole chapter (100%).
            if (curCharWithTag == 0) {
                curCharWithTag = totalCharWithTag;
            }

            double curPercent = chapterSpan * curCharWithTag / totalCharWithTag;
            // Clamped to 100.
            int curProgressOfChapter = Math.min((int) (curCharWithTag * 100f / totalCharWithTag), 100);
            // A dragged value overrides the computed one once and is then reset to -1.
            if (pendingProgress.get() != -1) {
                curProgressOfChapter = pendingProgress.get();
            } else if (lastChapterIndex != chapterIndex && lastChapterIndex != -1 && chapterIndex > lastChapterIndex) {
            }
            progressDaySeekBar.setProgress(curProgressOfChapter);
            progressNightSeekBar.setProgress(curProgressOfChapter);

            progressIndexText.setText(curProgressOfChapter + "%");
            pendingProgress.set(-1);

            Float progressOfAll = NumberUtil.formatNumber(Math.min(startPercent + curPercent, 100d));
            String proStr = progressOfAll.toString();
            LogUtil.e(tag, "proStr=" + proStr + ",pb=" + progressDaySeekBar.getProgress() + ",curProgressOfChapter=" + curProgressOfChapter + ",oldChapterIndex=" + lastChapterIndex + ",newChapterIndex=" + chapterIndex + ",curPage=" + curCharWithTag
                    + ",totalPage=" + totalCharWithTag);
            lastChapterIndex = chapterIndex;

            // Only with page info is the record updated. Otherwise the saved overall progress is
            // shown when present.
            if (pi != null) {
                globalProgressView.setText(formatPercent(proStr) + "%");
                rd.setProgressOfAll(progressOfAll);
                rd.setProgressOfChapter(curProgressOfChapter);
            } else {
                ReadRecord tmpRd = ReadRecordHelper.getReadRecord(getCurBook().getBookID());
                if (tmpRd != null) {
                    globalProgressView.setText(formatPercent(tmpRd.getProgressOfAll() + "") + "%");
                } else {
                    globalProgressView.setText(formatPercent(proStr) + "%");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates, not rounds, to two decimals: "35.678" becomes "35.67", while "35" and "35.5" stay
     * as they are.
     */
    private static String formatPercent(String p) {
        if (StringUtil.isNotEmpty(p)) {
            String[] nums = p.split("[.]");
            if (nums.length > 1) {
                String last = nums[1];
                if (StringUtil.isNotEmpty(last) && last.length() > 2) {
                    last = last.substring(0, 2);
                }
                p = nums[0] + "." + last;
            }
        }
        return p;
    }

    private void onReaderReady() {
    }

    /**
     * Saves a note for the current page with its text, images marked by tags, and the chapter
     * title.
     */
    private void addCurrentChapterNote() {
        try {
            final ReadRecord rl = readerView.getCurrentReaderRecord();
            if (rl != null) {
                String content = "";
                try {
                    PageInfo pi = readerView.getCurPageInfo();
                    content = pi.getContentTextContainsImgTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String chapterName = chapterList.get(rl.getChapterIndex()).getTitle();
                new AddNoteTask(this, rl, getCurBook().getBookID(), chapterName, content) {
                    @Override
                    protected void onSuccess(Boolean flag) throws Exception {
                        ToastUtil.show(BookReadingActivityNew.this.getApplicationContext(), "添加成功");
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a ready helper. A page with text queues it, keeping the current play state, and a page
     * with only chapter comments goes through the empty-queue path, which moves on.
     */
    private void playCurrentPage() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            PageInfo curPi = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> queue = curPi.getQueueText();
            if (queue != null && queue.size() > 0) {
                playQueue(queue);
            } else if (curPi.hasOnlyChapterComments()) {
                playTtsQueue(null, true);
            }
        }
    }

    /**
     * 语音播放
     */
    private void playQueue(Queue<PageInfoPositionRecord> queue) {
        // Plays straight away only if speech was already playing.
        if (ttsHelper != null && ttsHelper.isReady()) {
            playTtsQueue(queue, ttsHelper.isPlaying());
        }
    }


    /**
     * Tells the audio play service that speech is playing.
     */
    private void sendAudioPlayEvent() {
        sendEvent(new BaseEvent(findLocation(AudioPlayService.class), SettingService.WHAT_PLAY_AUDIO));
    }

    /**
     * Stops and replays the current page from its first sentence.
     */
    private void restartTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.stop();
            PageInfo curPageInfo = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> queue = curPageInfo.getQueueText();
            if (queue != null && queue.size() > 0) {
                playTtsQueue(curPageInfo.getQueueText(), true);
            }
        }
    }

    /**
     * An empty queue goes to handleSpeechError(null), which moves on as if speech had finished.
     * Otherwise the queue is set and, with triggerPlay, speaking starts. Code 21001 opens the
     * install dialog and other non-zero codes a toast.
     */
    private void playTtsQueue(Queue<PageInfoPositionRecord> queue,
                              boolean triggerPlay) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            if (queue == null || queue.size() == 0) {
                handleSpeechError(null, this);
                return;
            }
            ttsActive.set(true);
            ttsHelper.setQueue(queue);
            if (triggerPlay) {
                readerView.reDraw(ttsHelper.getCurrentRecord());
                int errorCode = ttsHelper.startSpeaking();
                if (errorCode != 0) {
                    if (errorCode == 21001) { // 未安装TTS控件
                        TTSHelper.showInstallDialog(this);
                    } else {
                        ToastUtil.show(this, "语音合成失败,错误码: " + errorCode);
                    }
                } else {
                    // 播放音乐
                    sendAudioPlayEvent();
                }
            }
            updatePlayIcon();
        }
    }

    /**
     * Releases any old helper. On API 23 and later it asks for write-settings permission (request
     * 110, which retries playback) and stops there. The init listener gets the queue, and a
     * readiness check follows after 3 s.
     */
    private void initTts(LinkedBlockingQueue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null) {
            ttsHelper.release();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasPermission(android.Manifest.permission.WRITE_SETTINGS) && !Settings.System.canWrite(this)) {
                requestWriteSettingsPermission(110);
                return;
            }
        }
        if (ttsListener == null) {
            ttsListener = new TtsListener(this);
        }
        ttsHelper = new TTSHelper(getApplicationContext(), ttsListener, new TtsInitListener(queue, this));
        // 延时检查语音服务是否已启动
        sendEmptyMessageDelayed(SettingService.WHAT_CHECK_TTS_SERVICE, 3000);
    }

    /**
     * Pauses only a ready helper.
     */
    private void pauseTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }

    /**
     * Any exception from the check counts as not installed.
     */
    private boolean isSpeechServiceInstalled() {
        boolean isInstalled = false;
        try {
            isInstalled = getSpeechUtility().checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * The speech utility is created once, on first use, with the application context.
     */
    public static SpeechUtility getSpeechUtility() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(), "appid=YOUR_IFLYTEK_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    @Inject
    PageInfoPositionRecordDao pageInfoPositionDao;

    //把搜索结果逐条加入列表
    public static class SearchResultHandler extends Handler {
        /**
         * Weak reference like MessageHandler; only the shown what value adds a result to the list.
         */
        private WeakReference<SearchResultAdapter> adapterRef = null;

        public SearchResultHandler(SearchResultAdapter adapter) {
            if (adapter != null) {
                adapterRef = new WeakReference<>(adapter);
            }
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (adapterRef != null && adapterRef.get() != null) {
                SearchResultAdapter adapter = adapterRef.get();
                if (message.what == 1380095568) {
                    adapter.addItem((ReglexUtil.SearchResult) message.obj, null);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Taps a screen corner to turn the page: bottom-right (width-1, height-1) for next and (1,1)
     * for previous. ReaderTouchListener lets that exact corner pass while speech runs, so the tap
     * reaches the page turn.
     */
    private void simulateEdgeTap(final boolean nextPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long eventTime = SystemClock.uptimeMillis();

                int x = 1;
                int y = 1;

                if (nextPage) {
                    x = SupperApplication.getScreenWidth() - 1;
                    y = SupperApplication.getScreenHeight() - 1;
                }

                MotionEvent down = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent up = MotionEvent.obtain(eventTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);

                readerView.onTouchEvent(down);
                readerView.onTouchEvent(up);

                down.recycle();
                up.recycle();
            }
        });
    }

    private void simulateCenterTap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long eventTime = SystemClock.uptimeMillis();

                    int x = SupperApplication.getScreenWidth() / 2;
                    int y = SupperApplication.getScreenHeight() / 2;

                    MotionEvent down = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                    MotionEvent up = MotionEvent.obtain(eventTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);

                    readerView.onTouchEvent(down);
                    readerView.onTouchEvent(up);

                    down.recycle();
                    up.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The menu key toggles the menu. Back closes the topmost layer in order (style, search, menu,
     * voice, overlay, share) and otherwise exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleBottomMenu();
            return true;
        }

        // While speaking, volume keys keep their system role. Otherwise, with sound control on,
        // volume down goes to the next page and volume up to the previous one.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ttsHelper != null && ttsHelper.isInitialized() && ttsHelper.isSpeaking()) {
                return super.onKeyDown(keyCode, event);
            }
            if (readerStyle != null && readerStyle.getUseSoundControl() == 1) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    simulateEdgeTap(true);
                    return true;
                }
                simulateEdgeTap(false);
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (styleRoot.getVisibility() == View.VISIBLE) styleRoot.setVisibility(View.GONE);
            else if (searchLayout.getVisibility() == View.VISIBLE) closeSearch(new String[0]);
            else if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
                toggleBottomMenu();
            } else if (yuyinMenuRoot.getVisibility() == View.VISIBLE) yuyinMenuRoot.setVisibility(View.GONE);
            else if (overlayLayout.getVisibility() == View.VISIBLE) {
                hideOverlay();
            } else if (shareScrollView.getChildCount() > 0) {
                clearShareView();
            } else {
                handleExit();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * With sound control on, the matching key-up events are consumed as well.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (readerStyle != null && readerStyle.getUseSoundControl() == 1) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCopyText(String highLightContent) {
        ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
    }

    /**
     * Action type 1 marks a note; the editor returns under request 11.
     */
    @Override
    public void onAddNote(String highLightContent, PageInfoPositionRecord pageInfoRecord) {
        pageInfoRecord.setActionType(1);
        pageInfoRecord.setCreateTime(System.currentTimeMillis());
        pageInfoRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoRecord);
        Intent intent = BookNoteAddActivity.createIntent(this, pageInfoRecord);
        startActivityForResult(intent, 11);
    }

    /**
     * Book source 0 or 1 is stored as "1" and any other as "0"; the chapter title is looked up in
     * chapterList.
     */
    private void fillBookInfo(PageInfoPositionRecord record) {
        Book book = getCurBook();
        if (record == null || book == null) {
            return;
        }
        record.setBookTitle(book.getBookTitle());
        record.setBookAuthor(book.getBookAuthor());
        record.setBookCoverUrl(book.getBookCoverURL());
        if (book.getBookFrom() == 1 || book.getBookFrom() == 0) {
            record.setBookFrom("1");
        } else {
            record.setBookFrom("0");
        }
        record.setBookId(book.getBookID());
        record.setChapterTitle(chapterList.get(record.getChapterIndex()).getTitle());
        record.setOriginalText(record.getContent());
        record.setOpState(0);
        record.setLastModifyTime(System.currentTimeMillis());
    }

    /**
     * Action type 2 marks a highlight. It is saved, added to the helper records and the page
     * reloads to draw it.
     */
    @Override
    public void onHighLight(String highLightContent, PageInfoPositionRecord pageInfoRecord) {
        pageInfoRecord.setActionType(2);
        pageInfoRecord.setCreateTime(System.currentTimeMillis());
        pageInfoRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoRecord);
        if (pageInfoPositionDao != null) {
            try {
                pageInfoPositionDao.saveOrUpdate(pageInfoRecord);
                ChapterHelper.addRecord(pageInfoRecord);
                reloadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blank text is ignored; offline use shows the network dialog.
     */
    @Override
    public void onTranslate(String content) {

        if (content == null || content.trim().length() == 0) {
            return;
        }

        if (NetworkUtil.isAvailable(this)) {
            startActivity(TranslationActivity.createIntent(this, cleanText(content)));
        } else {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
        }

    }

    /**
     * Strips HTML-style entities, full-width spaces and "##p#" markers. For example "a&#12354;b"
     * becomes "ab".
     */
    private static String cleanText(String text) {
        return text.replaceAll("&([.]);", "").replace("&amp;", "").replace("&quot;", "").replace("\\”", "").replaceAll("\u3000", "").replaceAll("##p#", "").replaceAll("&#(\\d+);", "");
    }

    private void reloadCurrentPage(boolean useRecordPositon) {
        try {
            readerView.loadCurPageInfo(useRecordPositon);
        } catch (Exception e) {
            LogUtil.e(tag, "Exception:", e);
            ToastUtil.show(this, "加载当前页失败！");
        }
    }

    /**
     * The book detail URL is fetched only once; later shares go straight to the preview.
     */
    @Override
    public void onShareClick(String shareText) {
        this.shareText = shareText;
        LogUtil.e(tag, "onShareClick(),text=" + shareText);
        if (StringUtil.isEmpty(detailHtml)) {
            loadBookDetail();
        } else {
            inflateShareLayout(banShiRadioGroup.getCheckedRadioButtonId());
        }
    }

    private void clearShareView() {
        if (qrCodeView != null) {
            qrCodeView.setImageDrawable(null);
        }
        if (shareScrollView.getChildCount() > 0) {
            shareScrollView.removeAllViews();
        }
        if (qrCodeBitmap != null) {
            qrCodeBitmap.recycle();
        }
        shareRootLayout.setVisibility(View.GONE);
    }

    /**
     * Soft delete: the record is saved with opState 2 and the page reloads.
     */
    @Override
    public void onDeleteRecord(PageInfoPositionRecord record) {
        if (pageInfoPositionDao != null) {
            try {
                record.setOpState(2);
                record.setLastModifyTime(System.currentTimeMillis());
                pageInfoPositionDao.saveOrUpdate(record);
                reloadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNetworkStateChanged(NetWorkEvent networkEvent) {
        if (networkEvent.isAvailable()) {
            LogUtil.d(tag, "当前网络可用,类型:" + networkEvent.getNetWorkType().name());
        } else if (ttsHelper != null && ttsHelper.isSpeaking()) {
            // Losing the network while speaking stops and releases the helper, which ends up null.
            try {
                ttsHelper.stop();
                this.ttsHelper.release();
                PageInfo curPageInfo = readerView.getCurPageInfo();
                Queue<PageInfoPositionRecord> indexQueue = curPageInfo.getQueueText();
                if (indexQueue != null && indexQueue.size() > 0) {
                    playTtsQueue(curPageInfo.getQueueText(), true);
                }
            } catch (Exception e) {
                try {
                    this.ttsHelper.release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            this.ttsHelper = null;
        }
    }
    boolean isReady;

    private String detailHtml;

    /**
     * Popup width is 23 × dip(5). With density 3 that is 345 px, placed right-aligned at x = 1080
     * - 345 = 735 under the menu bar. The book section is shown only for download books, and
     * dismissing rotates the more icon back.
     */
    private void showReadingMenu() {
        dismissPopupWindow();
        View root = getLayoutInflater().inflate(R.layout.popup_book_reading_menu, null);
        final int width = ScreenUtil.dip2px(this, 5.0f) * 23;
        View searchView = root.findViewById(R.id.popup_book_reading_menu_search_tv);
        View marketView = root.findViewById(R.id.popup_book_reading_menu_market_tv);
        View bookDetailView = root.findViewById(R.id.popup_book_reading_menu_book_detail);
        View shareView = root.findViewById(R.id.popup_book_reading_menu_share);
        View bookLayout=root.findViewById(R.id.popup_book_reading_menu_book_layout);
        if(getCurBook().isDownloadBook()){
            bookLayout.setVisibility(View.VISIBLE);
        }else {
            bookLayout.setVisibility(View.GONE);
        }
        shareView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        bookDetailView.setOnClickListener(this);
        marketView.setOnClickListener(this);
        if (popupWindow != null) dismissPopupWindow();
        popupWindow = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookReadingActivityNew.this.dismissPopupWindow();
            }
        });
        // A background drawable lets the popup close on outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int left = SupperApplication.getScreenWidth() - width;
        popupWindow.showAsDropDown(bottomMenuTopLayout, left, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BookReadingActivityNew.this.rotateMoreIconClose();
            }
        });
        ServiceLocator.getInstance().applySkin(root);
    }

    //加载在线书籍的购买记录
    private void loadBuyHistory() {
        // Only priced online books load the history, and only while it is empty. Whole-book books
        // with any purchase hide the buy button.
        final Book book = getCurBook();
        if (book == null) return;
        if (book.getBookType() != Book.BookType.ONLINE) return;
        if (book.getBookScore() <= 0f) {
            return;
        }
        if (getBuyHistory() != null && getBuyHistory().size() > 0) {
            return;
        }
        new LoadBuyHistoryTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_auto) {

            @Override
            protected boolean isShowLoading() {
                return false;
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                onBuyHistoryLoaded((HashMap<String, String>) o);
            }

            @Override
            protected void onBuyHistoryLoaded(HashMap<String, String> map) throws Exception {
                super.onBuyHistoryLoaded(map);
                if (BookReadingActivityNew.getBuyHistory() != null && BookReadingActivityNew.getBuyHistory().size() > 0) {
                    if (book.isNeedBuyAll()) {
                        BookReadingActivityNew.this.setBuyButtonVisible(false, "loadBuyHistoryByBookId()");
                    }
                }
            }


        }.execute();
    }

    //设置购买记录
    public static void setBuyHistory(HashMap<String, String> orderList) {
        // Null maps are ignored so the existing history stays.
        if (orderList == null) return;
        synchronized (buyHistoryLock) {
            buyHistory = orderList;
        }
    }

    //获取购买记录
    public static HashMap<String, String> getBuyHistory() {
        // Never returns null; creates the map on first use.
        synchronized (buyHistoryLock) {
            if (buyHistory == null) {
                buyHistory = new HashMap<String, String>();
            }
            return buyHistory;
        }
    }

    //根据章节Id判断是否被购买过
    public static boolean isBoughtChapter(String chapterId) {
        // Empty ids count as not bought.
        if (StringUtil.isEmpty(chapterId)) return false;
        if (getBuyHistory() == null) return false;
        return getBuyHistory().containsKey(chapterId);
    }

    /**
     * Only the key matters; the value is empty.
     */
    public static void markBought(String chapterId) {
        getBuyHistory().put(chapterId, "");
    }

    //清除购买记录
    public static void clearBuyHistory() {
        // Empties the map and drops the reference.
        if (getBuyHistory() != null) getBuyHistory().clear();
        buyHistory = null;
    }


    private void resetDbStatus() {
        bookDbStatus = BookDBStatus.unknow;
    }

    //设置在线书籍DB状态
    public void setDbStatus(BookDBStatus bookDbStatus) {
        this.bookDbStatus = bookDbStatus;
    }

    /**
     * Collects every online chapter and runs a batch download-and-buy task. The buy button is
     * disabled while it runs.
     */
    @Override
    protected void buyChapters(String buyParam, final int dataIndex, final int buyType) {
        final Book book = getCurBook();
        if (book == null) return;
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "章节列表为空");
            return;
        }
        List<OnLineChapterInfo> onLineChapterInfos = new ArrayList<OnLineChapterInfo>();
        if (chapterList != null && chapterList.size() > 0) {
            for (ChapterInfo chapterInfo : chapterList) {
                if (chapterInfo.getOnLineChapterInfo() != null)
                    onLineChapterInfos.add(chapterInfo.getOnLineChapterInfo());
            }
        }
        BatchDownloadAllTask batchDownloadBookChapterTask = new BatchDownloadAllTask(this, book, onLineChapterInfos, dataIndex) {
            @Override
            public Object run(Account account) throws Exception {
                return buy(account);
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                onBuySuccess((Boolean) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookReadingActivityNew.this.buyButton.setEnabled(false);
            }

            @Override
            public Boolean buy(Account account) throws Exception {
                //先查本地缓存的已购章节,没有再从服务端获取
                List<String> boughtIds = ChapterCache.getBoughtChapterIds(getBookId());
                // Local purchase ids are tried first, then the server, and server results are
                // cached. Any purchase found sets the price to 0 before buying.
                if (boughtIds == null || boughtIds.size() == 0) {
                    BookApi bookApi = new BookApi();
                    try {
                        boughtIds = bookApi.getPurchasedChapterIds(getBookId(), account.name, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (boughtIds != null && boughtIds.size() > 0) {
                        ChapterCache.saveBoughtChapterIds(boughtIds, getBookId());
                    }
                }
                if (boughtIds != null && boughtIds.size() > 0) {
                    setPrice(0);
                }
                return super.buy(account);
            }

            // Queues chapter downloads, records the purchase and reloads the list. Only for
            // buyType -1 or whole-book books is the reader reopened at the current record. User
            // info is refreshed and the button hidden.
            protected void onBuySuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                User curUser = UserManager.getUser();
                String userID;
                if (curUser != null) {
                    userID = curUser.getUserID();
                } else {
                    userID = "";
                }
                for (OnLineChapterInfo chapterInfo : getDownloadChapters()) {
                    ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, chapterInfo,
                            userID, getBook());
                }
                Map bfdDefaultParamMap = StatisticsEvent.getBfdDefaultParamMap();
                bfdDefaultParamMap.put("pay_gold_num", "" + getPayGoldNum());
                bfdDefaultParamMap.put("book_id", getBookId());
                if (book != null) {
                    bfdDefaultParamMap.put("book_title", book.getBookTitle());
                }
                StatUtil.onEvent(SupperApplication.getInstance(), "书籍购买",
                        "BFD_BOOK_BUY_INFO", bfdDefaultParamMap);
                BookReadingActivityNew.this.reloadChapterList(false);
                if (buyType != -1 && (book == null || !book.isNeedBuyAll())) {
                    if (buyType != 1 && buyType == 0) {
                    }
                } else {
                    ReadRecord record = null;
                    try {
                        record = BookReadingActivityNew.this.readerView.getCurrentReaderRecord();
                        if (record == null && BookReadingActivityNew.this.readerView.getHelper() != null) {
                            record = BookReadingActivityNew.this.readerView.getHelper().getReadRecord();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BookReadingActivityNew.this.openBook(record, false);
                }
                BookReadingActivityNew.this.refreshUserInfo(userID);
                ToastUtil.show(SupperApplication.getInstance(), "购买成功!");
                BookReadingActivityNew.this.setBuyButtonVisible(false, "BatchDownloadAllTask()");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Too little gold opens the balance dialog.
                if (e instanceof GoldCoinTooLittleException) {
                    BookReadingActivityNew.this.showInsufficientBalanceDialog();
                } else if (AppContast.isShowErrMsg()) {
                    showError(ExceptionUtil.getStackTrace(e));
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookReadingActivityNew.this.buyButton.setEnabled(true);
            }
        };
        batchDownloadBookChapterTask.setBuyParam(buyParam);
        batchDownloadBookChapterTask.execute();//执行购买任务
    }

    /**
     * Counts as downloaded only when the chapter file exists, is a file and holds more than 10
     * bytes.
     */
    private boolean isChapterDownloaded(OnLineChapterInfo chapterInfo) {
        String chapterPath = PathUtil.getChapterPath(getCurBook().getBookID(), chapterInfo.getId());
        File chapterFile = new File(chapterPath);
        if (!(chapterFile.exists() && chapterFile.isFile() && chapterFile.length() > 10)) {
            return false;
        } else {
            return true;
        }

    }

    //下载待下载章节任务
    private void downloadPendingChapters() {
        // Queues a download for each pending chapter with the current user id, or an empty id when
        // signed out.
        if (onlineChapters == null || onlineChapters.size() == 0) return;

        User curUser = UserManager.getUser();
        String uid = "";
        if (curUser != null) {
            uid = curUser.getUserID();
        }

        Book book = getCurBook();

        for (OnLineChapterInfo onLineChapterInfo : onlineChapters) {
            ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, uid, book);
        }
    }

    //检查在线书籍DB状态
    private void checkDbStatus(final Book book) {
        // Imported books count as existing and non-online books as unknown. Online books are
        // checked by the task, which sets the status and then downloads its pending chapters.
        if (book == null) return;
        if (book.isImportedBook()) {
            setDbStatus(BookDBStatus.exists);
            return;
        }
        if (book.getBookType() != Book.BookType.ONLINE) {
            this.bookDbStatus = BookDBStatus.unknow;
            return;
        }
        new BookExistsCheckTask(this, book) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onChecked((Boolean) o);
            }

            @Override
            public Object run() throws Exception {
                return checkExists();
            }

            // The status is set in the background check and set again on success.
            @Override
            public Boolean checkExists() throws Exception {
                boolean exists = existsInDb();
                BookReadingActivityNew.this.setDbStatus(exists ? BookDBStatus.exists : BookDBStatus.unexists);
                return super.checkExists();
            }

            protected void onChecked(Boolean exists) throws Exception {
                super.onSuccess(exists);
                BookReadingActivityNew.this.setDbStatus(exists.booleanValue() ? BookDBStatus.exists : BookDBStatus.unexists);
                BookReadingActivityNew.this.onlineChapters = this.getPendingChapters();
                BookReadingActivityNew.this.downloadPendingChapters();//下载待下载章节
            }
        }.execute();
    }

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15;

    ScheduledFuture timerFuture;
    /**
     * Seconds spoken since the timer started; reset by stopTimer.
     */
    private volatile AtomicLong elapsedCounter=new AtomicLong(0);

    /**
     * Fills speakerViews and hooks up the speaker, more-speakers and voice control buttons.
     */
    private void initSpeakerViews() {
        speakerViews.put(speaker1View.getId(), speaker1View);
        speakerViews.put(speaker2View.getId(), speaker2View);
        speakerViews.put(speaker3View.getId(), speaker3View);
        speakerMoreView.setOnClickListener(this);
        speaker1View.setOnClickListener(this);
        speaker2View.setOnClickListener(this);
        speaker3View.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        pagePrevView.setOnClickListener(this);
        pagePlayOrPause.setOnClickListener(this);
    }

    private void saveSpeakerName(String name) {
        UserManager.addUsedSpeaker(name);
    }

    /**
     * Parses the engine's "tts" parameter into speakers, listed back to front so the map is filled
     * and the selected one found. With none marked, a fixed name is used. A changed default is
     * saved, currentSpeaker is seeded when empty and the helper gets it.
     */
    private void loadSpeakers() {
        SpeechUtility su = SpeechUtility.getUtility();
        if (su == null) {
            return;
        }
        String json = su.getParameter("tts");
        if (StringUtil.isEmpty(json)) {
            return;
        }
        SpeakerResultParent speakerResultParent = null;
        try {
            speakerResultParent = GsonUtil.getGson().fromJson(json, new TypeToken<SpeakerResultParent>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (speakerResultParent == null || speakerResultParent.getResult() == null) {
            return;
        }
        List<SpeakerModel> speakerList = speakerResultParent.getResult().getTts();
        if ((speakerList == null) || (speakerList.size() == 0)) {
            return;
        }
        int size = speakerList.size();
        Map<String, SpeakerModel> speakerMap = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder();
        String selSpeaker = null;
        for (int i = size - 1; i >= 0; i--) {
            SpeakerModel s = speakerList.get(i);
            speakerMap.put(s.getName(), s);
            if ("1".equals(s.getSelected())) {
                selSpeaker = s.getName();
            }
            stringBuilder.append(s.getNickname() + ",");
        }

        LogUtil.e(tag, "speakerList.size()=" + size + ",speakerList=" + stringBuilder.toString());

        if (selSpeaker == null) {
            selSpeaker = "xiaojing";
        }
        if (!selSpeaker.equals(UserManager.getDefaultSpeaker())) {
            UserManager.setDefaultSpeaker(selSpeaker);
            saveSpeakerName(selSpeaker);
        }

        // currentSpeaker holds the speaker picked in this session; it is only seeded from the
        // default when nothing was picked or restored yet.
        if (StringUtil.isEmpty(currentSpeaker)) {
            currentSpeaker = selSpeaker;
        }
        if (this.ttsHelper != null) {
            this.ttsHelper.setSpeaker(currentSpeaker);
        }


        // The used-speaker list is padded with engine speakers in engine order until it holds
        // three names, skipping names already present via usedNames.
        List<String> usedSpeakers = UserManager.getUsedSpeakers();
        if (usedSpeakers.size() == 0) {
            saveSpeakerName(selSpeaker);
        }
        Map<String, String> usedNames = UserManager.toMap(usedSpeakers);
        if (usedSpeakers.size() < 3) {
            for (int i = 0; i < size; i++) {
                String name = speakerList.get(i).getName();
                if (usedSpeakers.size() < 3) {
                    if (!usedNames.containsKey(name)) {
                        usedSpeakers.add(name);
                        usedNames.put(name, name);
                    }
                }
                if (usedSpeakers.size() >= 3) {
                    break;
                }
            }
        }

        if (usedNames.containsKey(selSpeaker)) {
            usedSpeakers.remove(selSpeaker);
        }

        // Example: used ["b"], engine order a, b, c, d and selected "c". Padding gives [b, a, c];
        // "c" is removed and put first, giving [c, b, a].
        usedSpeakers.add(0, selSpeaker);
        usedNames.put(selSpeaker, selSpeaker);

        boolean isRunning = this.ttsHelper != null && this.ttsHelper.isSpeaking();

        LogUtil.e(tag, "defaultSpeaker=" + selSpeaker + ",curTmpSpeaker=" + currentSpeaker + ",isRunning=" + isRunning);
        // Empty slots are hidden with an empty tag. The running speaker is highlighted while
        // speaking, otherwise the default.
        for (int i = 0; i < 3; i++) {
            TextView view = speakerViews.valueAt(i);
            SpeakerModel item = null;
            if (i < usedSpeakers.size()) {
                item = speakerMap.get(usedSpeakers.get(i));
            }
            if (item == null) {
                view.setVisibility(View.INVISIBLE);
                view.setText("");
                view.setTag("");
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(item.getNickname());
                view.setTag(item.getName());
            }
            String select = isRunning && StringUtil.isNotEmpty(currentSpeaker) ? currentSpeaker : selSpeaker;
            if (item != null && select.equalsIgnoreCase(item.getName())) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }


    /**
     * The speaker name is read from the slot's tag; empty tags of hidden slots are ignored. The
     * new voice takes over from the current sentence.
     */
    public void onSpeakerSelected(TextView view, boolean selected) {
        if (!selected) {
            return;
        }
        String speakerName = (String) speakerViews.get(view.getId()).getTag();

        if (StringUtil.isEmpty(speakerName)) {
            return;
        }
        currentSpeaker = speakerName;
        if (this.ttsHelper != null) {
            this.ttsHelper.setSpeaker(currentSpeaker);
        }
        redrawCurrentPage();
        int size = speakerViews.size();
        for (int i = 0; i < size; i++) {
            View v = speakerViews.valueAt(i);
            if (v.getId() == view.getId()) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Speaking_VoiceName", currentSpeaker);
        EventUtil.onEvent(this, "Speaking_VoiceName", map);
    }

    /**
     * The session speaker survives recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(currentSpeaker)) {
            outState.putString("cur_tmp_speaker", currentSpeaker);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Restored only when nothing was picked yet.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (StringUtil.isEmpty(currentSpeaker)) {
                currentSpeaker = savedInstanceState.getString("cur_tmp_speaker");
            }
        }
    }

    /**
     * Uses the current book's value, or the parent's when there is no book.
     */
    @Override
    protected SF getReadingSF() {
        Book curBook = getCurBook();
        return curBook != null ? curBook.getBookSF() : super.getReadingSF();
    }

    private void showLoading(String msg) {
        super.showProgressDialog(msg);
    }

    private void hideLoading() {
        super.closeProgressDialog();
    }

    /**
     * Buys the whole book. On success, shelf and purchase data update and the book reopens at the
     * current record or chapter 0. Cancellation is ignored and too little gold opens the balance
     * dialog.
     */
    @Override
    protected void buyBook(int buyAmount) {
        final Book curBook = getCurBook();
        if (curBook == null) {
            return;
        }
        new BuyBookTask(this, curBook, buyAmount) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                if (!t) {
                    ToastUtil.show(getContext(), "购买失败");
                } else {
                    final String oldUserId = getReaderListener().getUserID();
                    BookDetailsActivity.onBookBought(BookReadingActivityNew.this.getApplicationContext(), oldUserId, getBuyHistory(),
                            getCurBook().getBookScore(), onReaderReset());
                    ReadRecord record = null;
                    if (readerView != null) {
                        record = readerView.getCurrentReaderRecord();
                    }
                    if (record == null) {
                        record = createDefaultRecord();
                    }
                    refreshUserInfo(oldUserId);
                    openBook(record, false);
                    setBuyButtonVisible(false, "procressBuyBookForOld()");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        showInsufficientBalanceDialog();
                    } else {
                        super.onException(e);
                    }
                }
            }
        }.execute();
    }

    /**
     * VIP readers with time left on a VIP book hide the button; otherwise the server answer
     * decides.
     */
    private void checkBookBought(String bookId) {
        new CheckBookBoughtTask(this, bookId) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                onChecked(t);
            }

            protected void onChecked(Boolean b) throws Exception {
                Book curBook = getCurBook();
                if (curBook != null && curBook.isVip()) {
                    VipInfo vipInfo = UserManager.getVipInfo();
                    if (vipInfo != null && vipInfo.getVipFreeTime() > 0L) {
                        setBuyButtonVisible(false, "checkIsBuyedForOld()");
                        return;
                    }
                }
                if (b != null && b) {
                    setBuyButtonVisible(false, "checkIsBuyedForOld()");
                } else {
                    setBuyButtonVisible(true, "checkIsBuyedForOld()");
                }
            }
        }.execute();
    }

    /**
     * Without the speech service, an install tip is shown. With no helper, or one not initialised,
     * initTts starts one. An idle helper restarts on the current page. The bottom menu is toggled
     * every time the service is present.
     */
    private void togglePlayback() {
        if (!isSpeechServiceInstalled()) {
            TTSHelper.showInstallTip(this);
            return;
        }
        if (this.ttsHelper == null || !this.ttsHelper.isInitialized()) {
            initTts(null);
        } else {
            if (this.ttsHelper != null && !this.ttsHelper.isSpeaking()) {
                restartTts();
            }
        }
        toggleBottomMenu();
    }

    /**
     * The fade transition applies only when the config's getA4() returns 1.
     */
    @Override
    public void finish() {
        super.finish();
        if (UserManager.getConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Returns null for values other than 15, 30, 60 and 90.
     */
    private RadioButton timerButtonFor(int timeFor) {
        if (timeFor == 15) {
            return timer15;
        } else if (timeFor == 30) {
            return time30Radio;
        } else if (timeFor == 60) {
            return time60Radio;
        } else if (timeFor == 90) {
            return time90Button;
        }
        return null;
    }

    /**
     * Creates the single-thread timer executor on demand.
     */
    private void ensureExecutor() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Any running countdown is cancelled first; the new one ticks every second from now.
     */
    private void startTimer(int timeFor) {
        stopTimer(false);
        ensureExecutor();
        try {
            timerFuture = scheduler.scheduleAtFixedRate(new CountdownTask(timeFor), 0, 1, TimeUnit.SECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With shutdown set, the executor is also shut down and all timer buttons are unchecked; otherwise
     * only the current countdown stops and the executor is reused. The labels and elapsed count
     * are reset in either case.
     */
    private void stopTimer(boolean shutdown) {
        if (timerFuture != null) {
            try {
                timerFuture.cancel(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (shutdown) {
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scheduler = null;
            timer15.setChecked(false);
            time30Radio.setChecked(false);
            time60Radio.setChecked(false);
            time90Button.setChecked(false);
        }

        timer15.setText("15分钟");
        time30Radio.setText("30分钟");
        time60Radio.setText("60分钟");
        time90Button.setText("90分钟");

        elapsedCounter.set(0);
    }

    /**
     * Only while speaking: stops, keeps the current sentence, redraws it and starts again so speed
     * or speaker changes apply at once.
     */
    private void redrawCurrentPage() {
        if (this.ttsHelper == null) {
            return;
        }
        if (this.ttsHelper.isSpeaking()) {
            this.ttsHelper.stop();
            PageInfoPositionRecord record = this.ttsHelper.getCurrentRecord();
            if (record != null) {
                this.ttsHelper.setCurrentRecord(record);
                readerView.reDraw(record);
                this.ttsHelper.start();
            }
        }
    }

    /**
     * Timer buttons start a countdown of that many minutes, share backgrounds restyle the preview,
     * and share layouts rebuild it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == timerRadioGroup) {
            int timeFor = 0;
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                timeFor = 15;
                timer15.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                timeFor = 30;
                time30Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                timeFor = 60;
                time60Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_90) {
                timeFor = 90;
                time90Button.setChecked(true);
            }
            if (timeFor > 0) {
                startTimer(timeFor);
                HashMap<String, String> map = new HashMap<>();
                map.put("Speaking_TimeInterval", timeFor + "");
                EventUtil.onEvent(this, "Speaking_TimeInterval", map);
            }
        }else if(group==shareBgGroup){
            refreshShareTheme();
        }else if(group==banShiRadioGroup){
            inflateShareLayout(checkedId);
        }
    }
    @InjectView(com.pelverix.R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_60)
    RadioButton yuyinTime60Button;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_more_iv)
    View moreIcon;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYuyin;

    private volatile boolean commentsLoading;

    /**
     * Chapter id of the last comment request, so the same chapter is not requested again.
     */
    private String lastCommentTitle;

    /**
     * Falls back to 0 when there is no helper or record.
     */
    @Override
    public int getCurChapterIndex() {
        if (readerView == null || readerView.getHelper() == null) return 0;
        int chapterIndex = 0;
        com.pelverix.core.old.ChapterHelper helper = readerView.getHelper();
        try {
            ReadRecord record = helper.getReadRecord();
            chapterIndex = record.getChapterIndex();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return chapterIndex;
    }


    /**
     * Null for negative or out-of-range indexes.
     */
    @Override
    public OnLineChapterInfo getChapterInfoAt(int index) {
        OnLineChapterInfo chapterInfo = null;
        if (index >= 0) {
            if (chapterList != null && index < chapterList.size()) {
                chapterInfo = chapterList.get(index).getOnLineChapterInfo();
            }
        }
        return chapterInfo;
    }


    @Override
    public Book getBook() {
        return getCurBook();
    }

    @Override
    public int getChapterCount() {
        return readerView.getHelper().getChapterSize();
    }

    /**
     * Walks forward from the current chapter. Free or bought chapters go to the download list and
     * paid ones to the buy list until chapterCount is reached. For example, with count 3 from
     * chapter 5 (free, paid 10, bought, paid 10, paid 20) it buys 6, 8 and 9 for 40 coins and
     * downloads 5 and 7.
     */
    @Override
    protected int purchaseChapters(final int chapterCount) {
        int buyCount = 0;
        Book book = getCurBook();
        com.pelverix.core.old.ChapterHelper helper = readerView.getHelper();
        int chapterSize = helper.getChapterSize();
        if (chapterSize == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            return buyCount;
        }

        if (chapterCount == 0) {
            ToastUtil.show(this, "请选择章节");
            return buyCount;
        }

        if (!NetworkUtil.isAvailable(this)) {
            String msg = "网络已断开,请设置网络";
            showNetWorkDialog("提示", msg);
            return buyCount;
        }
        prepareBookForBuy(book);
        java.util.List<OnLineChapterInfo> canBuyList = new ArrayList<OnLineChapterInfo>();
        java.util.List<OnLineChapterInfo> canDownloadList = new ArrayList<>();
        int coins = 0;
        int chapterIndex = 0;
        try {
            PageInfo pageInfo = readerView.getCurPageInfo();
            ReadRecord readRecord = pageInfo.getCurReadRecord();
            chapterIndex = readRecord.getChapterIndex();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int i = chapterIndex; i < chapterSize; i++) {
            ChapterInfo chapterInfo = helper.getChapterInfos().get(i);
            OnLineChapterInfo onLineChapterInfo = chapterInfo.getOnLineChapterInfo();
            if (onLineChapterInfo.getCoin() <= 0) {
                canDownloadList.add(onLineChapterInfo);
            } else {
                String id = onLineChapterInfo.getId();
                if (isBoughtChapter(id)) {
                    canDownloadList.add(onLineChapterInfo);
                } else {
                    canBuyList.add(onLineChapterInfo);
                    coins += onLineChapterInfo.getCoin();
                    if (canBuyList.size() >= chapterCount) {
                        break;
                    }
                }
            }
        }
        // 如果整本书免费
        if (getBook().getBookScore() == 0.0f) {
            // Free books only queue downloads and return their count.
            if (canDownloadList.size() > 0) {
                User user = UserManager.getCurrentUser();
                String uid = "";

                if (user != null) {
                    uid = user.getUserID();
                }
                for (OnLineChapterInfo onLineChapterInfo : canDownloadList) {
                    ChapterDownloadTask.createTask(this, null, onLineChapterInfo, uid, getBook());
                }

                ToastUtil.show(this, "已加入到下载列表!");
                hideBuyPanel();
            }
            buyCount = canDownloadList.size();
            return buyCount;
        }

        buyCount = canBuyList.size();
        int price = calcBatchPrice(canBuyList, coins, getBook());
        if (buyCount > 0) {
            User user = UserManager.getCurrentUser();
            int gold = 0;
            int couponGold = 0;
            if (user != null) {
                gold = (int) user.getAndroidGoldNum();
                couponGold = user.getCoupon();
            }
            boolean vipFree = false;
            VipInfo vipInfo = UserManager.getVipInfo();

            if (getBook().isVip() && vipInfo != null
                    && vipInfo.getVipFreeTime() > 0) {
                // vip免费
                vipFree = true;
            }

            // Proceeds with VIP time or enough gold plus coupons. For example, 30 gold and 15
            // coupons cover a price of 40.
            if (vipFree || couponGold + gold >= price) {
                if (!NetworkUtil.isAvailable(this)) {
                    String msg = "网络已断开,请设置网络";
                    showNetWorkDialog("提示", msg);
                    return 0;
                }
                final int firstChapterIndex = chapterIndex;
                BatchBuyTask task = new BatchBuyTask(this, book, canBuyList, price) {

                    @Override
                    protected void onSuccess(Object t) throws Exception {
                        handleBatchResult((Boolean) t);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        BookReadingActivityNew.this.showLoading("处理中...");
                    }

                    protected void handleBatchResult(Boolean result) throws Exception {
                        super.onSuccess(result);
                        if (result) {
                            BookReadingActivityNew.this.setBuyChapters(getBook(), getPurchaseList());
                            String action = "金币消耗";
                            SFHelper.addToDB(BookReadingActivityNew.this.createActionRecord(StatActionType.purchase, null, action)
                                    .addParamForAction("gold", Integer.valueOf(getTotalCoin())));
                            EventUtil.onEvent("Read_Batch_Purchase", "" + getTotalCoin());
                            String uid = "";
                            User user = UserManager.getCurrentUser();
                            if (user != null) {
                                uid = user.getUserID();
                            }
                            for (OnLineChapterInfo onLineChapterInfo : getPurchaseList()) {
                                ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, uid, getBook());
                            }
                            // After buying, the book reopens at the chapter where buying started.
                            ReadRecord readRecord = new ReadRecord();
                            readRecord.setChapterIndex(firstChapterIndex);
                            readRecord.setBookID(BookReadingActivityNew.this.getCurBook().getBookID());
                            BookReadingActivityNew.this.openBook(readRecord, false);
                            BookReadingActivityNew.this.onReaderReset();
                            BookReadingActivityNew.this.reloadChapterList(false);
                            BookReadingActivityNew.this.hideBuyPanel();
                            BookReadingActivityNew.this.reloadCurrentPage(false);
                            BookReadingActivityNew.this.refreshUserInfo(uid);
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        if (e instanceof GoldCoinTooLittleException) {
                            BookReadingActivityNew.this.showInsufficientBalanceDialog();
                        } else {
                            super.onException(e);
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        BookReadingActivityNew.this.hideLoading();
                    }
                };
                task.execute();
            } else {
                // Too little balance shows the dialog, hides the panel, prepares the batch offer
                // and returns 0.
                showInsufficientBalanceDialog();
                if (buyPanel.getVisibility() == View.VISIBLE) {
                    hideBuyPanel();
                }
                prepareBatchBuy(canBuyList, coins, getBook());
                return 0;
            }
        } else {
            ToastUtil.show(this, "无需购买或已经购买");
        }
        return buyCount;

    }

    /**
     * Refreshes the online book and then the buy icon.
     */
    private void refreshOnlineBook() {
        RefreshBookTask task = new RefreshBookTask(this) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                Void result = (Void) t;
                handleRefreshResult(result);
            }

            protected void handleRefreshResult(Void result) throws Exception {
                super.onSuccess(result);
                BookReadingActivityNew.this.updateBuyIcon();
            }
        };
        task.execute();

    }

    private void setBuyButtonVisible(boolean visible, String from) {
        Book book = getCurBook();
        // Global or book-level free always hides the button, whatever visibility was asked for.
        if (User.hasGlobalFree() || (book != null && book.hasFree())) {
            buyButton.setVisibility(View.GONE);
            LogUtil.e(tag, "setBuyButtonVisible(" + visible + ")," + "from=" + from + ",User.hasGlobalFree(1) or book.hasFree(1)");
            return;
        }
        LogUtil.e(tag, "setBuyButtonVisible(" + visible + ")," + "from=" + from);
        buyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rotates the more icon by 90° over 200 ms; the animator is created once and reused.
     */
    private void rotateMoreIconOpen() {
        if (moreOpenAnimator == null) {
            moreOpenAnimator = ObjectAnimator.ofFloat(moreIcon, "rotation", 0.0F, 90.0F);
            moreOpenAnimator.setDuration(200L);
        }
        moreOpenAnimator.start();
    }

    private void rotateMoreIconClose() {
        if (moreCloseAnimator == null) {
            moreCloseAnimator = ObjectAnimator.ofFloat(moreIcon, "rotation", 90.0F, 0.0F);
            moreCloseAnimator.setDuration(200L);
        }
        moreCloseAnimator.start();
    }

    /**
     * Non-online books hide the count. Pages with fewer than two items, or with a reload item at
     * index 1, are skipped. A cached count is shown, as "99+" from 100 and a sofa text at 0;
     * otherwise one request per chapter is sent.
     */
    private void loadChapterComments(boolean forceReload) {
        Book book = getCurBook();

        if (book.getBookType() != Book.BookType.ONLINE) {
            commentsCountText.setVisibility(View.GONE);
        } else {
            if (readerView == null) {
                return;
            }

            PageInfo pageInfo = readerView.getCurPageInfo();
            if (pageInfo != null) {
                // a page with fewer than two content items shows no comment count
                if (pageInfo.getContentList().size() >= 2) {
                    PageContentItem pageContentItem = pageInfo.getContentList().get(1);
                    if (pageContentItem.getType() == PageContentItem.TYPE_RELOAD) {
                        return;
                    }
                } else {
                    return;
                }
            }
            ReadRecord curReadRecord = readerView.getCurrentReaderRecord();
            if (curReadRecord == null) {
                commentsCountText.setVisibility(View.GONE);
                return;
            }

            int ci = curReadRecord.getChapterIndex();

            com.pelverix.core.old.ChapterHelper helper = readerView.getHelper();
            if (helper == null) {
                return;
            }

            String chapterId = helper.getChapterId(ci);
            if (StringUtil.isEmpty(chapterId)) {
                return;
            }
            if (AppContast.isDebugModel()) {
                String msg = "loadChapterComments(),curTitle=" + helper.getChapterTitle(ci);
                LogUtil.e(tag, msg);
            }
            int count = CommentCountTask.getCachedCount(chapterId);
            if (count >= 0) {
                try {

                    helper.setChapterCommentCount(ci, count, awardUserTotal);
                    String countText = count >= 100 ? "99+" : ("" + count);
                    countText = count == 0 ? "抢沙发" : countText;

                    commentsCountText.setText(countText);
                    // Cached counts become visible only on a forced reload.
                    if (forceReload) {
                        commentsCountText.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
                    if (AppContast.isDebugModel()) {
                        String msg = ExceptionUtil.getStackTrace(e);
                        postRunOnUi(new UITask(this, msg) {
                            @Override
                            public void run() {
                                String msg = getData().toString();
                                SupperActivity.showSingleButtonDialog(BookReadingActivityNew.this, "err", msg, "ok", null, null);
                            }
                        });
                    }
                }

            } else {
                // One request at a time, and never twice in a row for the same chapter.
                if (commentsLoading == false) {
                    if (!(chapterId.equals(lastCommentTitle))) {
                        commentsLoading = true;
                        List<String> chapterIds = new ArrayList<String>();
                        chapterIds.add(chapterId);
                        final int requestedIndex = ci;
                        new CommentCountTask(this, chapterIds, chapterId) {
                            @Override
                            protected void onSuccess(Object t) throws Exception {
                                String text = (String) t;
                                handleCommentCount(text);
                            }

                            protected void handleCommentCount(String text) throws Exception {
                                super.onSuccess(text);
                                if (!StringUtil.isEmpty(text)) {
                                    try {
                                        int count = Integer.parseInt(text);
                                        BookReadingActivityNew.this.readerView.getHelper()
                                                .setChapterCommentCount(requestedIndex, count, BookReadingActivityNew.this.awardUserTotal);
                                        String countText = count >= 100 ? "99+" : ("" + count);
                                        countText = count == 0 ? "抢沙发" : countText;
                                        BookReadingActivityNew.this.commentsCountText.setText(countText);

                                        BookReadingActivityNew.this.commentsCountText.setVisibility(View.VISIBLE);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            protected void onException(Exception e) throws RuntimeException {

                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                BookReadingActivityNew.this.commentsLoading = false;
                                BookReadingActivityNew.this.lastCommentTitle = getCommentTitle();
                            }
                        }.execute();
                    }
                }
            }


        }
    }

    /**
     * Runs after each completion. An error shows a toast. Otherwise the next sentence plays; when
     * none is left, the book end is announced, or the page turns by simulated tap in the
     * foreground and by direct load in the background.
     */
    private static void handleSpeechError(SpeechError speechError, final BookReadingActivityNew activity) {

        if (activity == null || activity.isSelfDestoryed()) return;

        if (speechError != null) {
            String errMsg = speechError.getPlainDescription(true);

            Bundle bundle = new Bundle();
            bundle.putString("err_msg", errMsg);

            activity.postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {
                @Override
                public void run() {
                    String errMsg = getExtra().getString("err_msg");
                    ToastUtil.show(SupperApplication.getInstance(), errMsg);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final BookReadingActivityNew thisActivity = activity;
                        PageInfoPositionRecord record = thisActivity.ttsHelper.getTextQueue().poll();
                        if (record != null) {
                            thisActivity.ttsHelper.setCurrentRecord(record);
                            thisActivity.readerView.reDraw(record);
                            thisActivity.ttsHelper.setSpeakRecord(record);
                            int playCode = thisActivity.ttsHelper.startSpeaking();
                            if (playCode != 0) {
                                if (playCode == 21001) {
                                    TTSHelper.promptInstallComponent(thisActivity);
                                    return;
                                } else {
                                    ToastUtil.show(SupperApplication.getInstance(), "(b)语音合成失败,错误码: " + playCode);
                                }
                            }
                            return;
                        } else {
                            try {
                                // At the end of the book, the end-of-book sentence is spoken only
                                // once, while ttsActive is set and a speech helper exists.
                                // lastChapterFinished marks that this final announcement was
                                // given. Either way the method returns here without loading
                                // another page.
                                boolean lastRecordInBook = thisActivity.readerView.getHelper().isAtBookEnd();
                                if (lastRecordInBook) {
                                    if (thisActivity.ttsActive.get() && thisActivity.ttsHelper != null) {
                                        thisActivity.lastChapterFinished.set(true);
                                        thisActivity.ttsHelper.setSpeakText("已读完最后一章");
                                        thisActivity.ttsHelper.startSpeaking();
                                    }
                                    return;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                            if (thisActivity.clockRunning) {
                                thisActivity.simulateEdgeTap(true);
                                return;
                            }
                            // The first background turn pins the visible page so loading continues
                            // from it.
                            if (thisActivity.backgroundTurnCount == 0) {
                                PageInfo curPageInfo = thisActivity.readerView.getCurPageInfo();
                                if (curPageInfo != null) {
                                    thisActivity.readerView.getHelper().setPositionRecord(curPageInfo.getCurPPR());
                                }
                            }
                            thisActivity.backgroundTurnCount++;
                            thisActivity.lastPage = thisActivity.readerView.loadNextPageInfoByTTSHelper(thisActivity.clockRunning);
                            if (thisActivity.lastPage != null) {
                                Queue<PageInfoPositionRecord> queue = thisActivity.lastPage.getQueueText();
                                if (queue != null && queue.size() > 0) {
                                    thisActivity.playQueue(queue);

                                }
                            }
                            // The position is saved locally after each background turn.
                            thisActivity.saveReadRecord(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 底部菜单相关
    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptionsView;

    // 书摘部分
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    boolean stateFlag;

    // 书摘版式
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    // 背景选择
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;

    // 书摘分享按钮
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    /**
     * Sets the QR size for the layout and redraws the QR code with a border on dark backgrounds.
     * It then colours the texts and logo and applies the layout's background, cover or user
     * details.
     */
    private void refreshShareTheme() {
        TMP_MODE mode = buildThemeMode();
        int id = banShiRadioGroup.getCheckedRadioButtonId();
        int qrSize = 0;
        if (id == R.id.layout_reader_share_ban_shi_1) {
            qrSize = ScreenUtil.dip2px(this, 58);
        } else if (id == R.id.layout_reader_share_ban_shi_2) {
            qrSize = ScreenUtil.dip2px(this, 48);

        } else if (id == R.id.layout_reader_share_ban_shi_3) {
            qrSize = ScreenUtil.dip2px(this, 50);

        }
        qrCodeView = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        qrCodeView.setImageDrawable(null);
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) qrCodeBitmap.recycle();
        qrCodeBitmap = null;
        try {
            int textColor = mode.getBsSptv_TextColor();
            int borderColor = 0;
            boolean showBorder = false;
            if (shareBgGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {
                if (id == R.id.layout_reader_share_ban_shi_1) {
                    showBorder = true;
                    textColor = mode.getBsSptv_BgColor();
                    borderColor = mode.getBsSptv_TextColor();
                } else if (id == R.id.layout_reader_share_ban_shi_2) {
                    showBorder = true;
                    textColor = Color.parseColor("#232323");
                    borderColor = Color.parseColor("#A98D5F");
                } else if (id == R.id.layout_reader_share_ban_shi_3) {
                    showBorder = true;
                    textColor = Color.parseColor("#232323");
                    borderColor = mode.getBsSptv_TextColor();
                } else {
                    showBorder = true;
                }
            }
            // Imported books encode the app store link and others the book detail page.
            qrCodeBitmap = CaptureActivity.createQRCode(getCurBook().isImportedBook() ? ShareHelper.getAppStoreUrl() : detailHtml, qrSize, null, textColor);
            qrCodeView.setImageDrawable(new BitmapDrawable(getResources(), qrCodeBitmap));
            if (showBorder) {
                int bp = ScreenUtil.dip2px(this, 1);
                qrCodeView.setBackgroundColor(borderColor);
                qrCodeView.setPadding(bp, bp, bp, bp);
            } else {
                qrCodeView.setBackgroundColor(0);
                qrCodeView.setPadding(0, 0, 0, 0);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        sharePreText.setBgColor(mode.getBsSptv_BgColor(), mode.getBsSptv_TextColor());
        sharePreText.setLineColor(mode.getLineColor());

        bookTitleChapterTv.setTextColor(mode.getBsSptv_TextColor());
        chapterTv.setTextColor(mode.getBsSptv_TextColor());

        bookLogoView.setImageResource(mode.getBsLogoImageView_ResourceId());
        if (mode.getBsScrollView_BgResourceId() != 0)
            ((View) sharePreText.getParent()).setBackgroundResource(mode.getBsScrollView_BgResourceId());

        if (id == R.id.layout_reader_share_ban_shi_1) {
            Book book = getCurBook();
            shareContainer.setBackgroundColor(mode.getBsLayout_BgColor());
            ImageView bookCoverIv = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            AppInitializer.loadBookCover(book.getGenericBookCoverURL(), book, bookCoverIv);
        } else if (id == R.id.layout_reader_share_ban_shi_2) {
            shareContainer.setBackgroundColor(mode.getBsLayout_BgColor());
            ImageView quoteBefore = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView quoteAfter = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView avatarView = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);


            TextView userNameView = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            userNameView.setTextColor(mode.getBsSptv_TextColor());

            TextView dateView = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            dateView.setTextColor(mode.getBsSptv_TextColor());

            User user = UserManager.getLoginUser();
            if (user != null) {
                AppInitializer.loadUserAvatar(ApiClient.buildCdnUrl(user.getUserIconURL()), user, avatarView);
                userNameView.setText(user.getTempNickNameBy());
            }
            dateView.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            quoteBefore.setColorFilter(mode.getLineColor());
            quoteAfter.setColorFilter(mode.getLineColor());


            int rId = shareBgGroup.getCheckedRadioButtonId();
            int normalTextColor = getResources().getColor(R.color.col_353C46);
            int gTextColor = getResources().getColor(R.color.col_919191);
            if (rId == R.id.layout_reader_share_black) {
                userNameView.setTextColor(gTextColor);
                dateView.setTextColor(gTextColor);
            } else {
                userNameView.setTextColor(normalTextColor);
                dateView.setTextColor(gTextColor);
            }
        } else if (id == R.id.layout_reader_share_ban_shi_3) {
            ImageView quoteBefore = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView quoteAfter = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);

            TextView userNameView = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            userNameView.setTextColor(mode.getBsSptv_TextColor());

            TextView dateView = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            dateView.setTextColor(mode.getBsSptv_TextColor());

            User user = UserManager.getLoginUser();
            if (user != null) {
                userNameView.setText(user.getTempNickNameBy());
            }
            dateView.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));
            int rId = shareBgGroup.getCheckedRadioButtonId();
            if (rId == R.id.layout_reader_share_white) {
                quoteBefore.setImageResource(R.drawable.bs3_white_img_top);
                quoteAfter.setImageResource(R.drawable.bs3_white_img_bottom);
                shareContainer.setBackgroundResource(R.drawable.bs3_bg_white);
            } else if (rId == R.id.layout_reader_share_black) {
                quoteBefore.setImageResource(R.drawable.bs3_black_img_top);
                quoteAfter.setImageResource(R.drawable.bs3_black_img_bottom);
                shareContainer.setBackgroundResource(R.drawable.bs3_bg_black);
            } else if (rId == R.id.layout_reader_share_pink) {
                quoteBefore.setImageResource(R.drawable.bs3_pink_img_top);
                quoteAfter.setImageResource(R.drawable.bs3_pink_img_bottom);
                shareContainer.setBackgroundResource(R.drawable.bs3_bg_pink);
            }

            TextView logoText = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View logoLineBefore = shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View logoLineAfter = shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            logoText.setTextColor(mode.getBsSptv_TextColor());
            logoLineBefore.setBackgroundColor(mode.getBsSptv_TextColor());
            logoLineAfter.setBackgroundColor(mode.getBsSptv_TextColor());
        }

    }

    /**
     * Inflates the chosen layout into the scroll view. The text is added in a post so the
     * container width is known, and the height is capped at the screen minus 209 dp, for example
     * 1920 - 627 = 1293 px at density 3.
     */
    private void inflateShareLayout(int id) {
        try {
            if (shareScrollView.getChildCount() > 0) {
                shareScrollView.removeAllViews();
            }
            if (id == R.id.layout_reader_share_ban_shi_1) {
                shareContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_1, shareScrollView, false);
            } else if (id == R.id.layout_reader_share_ban_shi_2) {
                shareContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_2, shareScrollView, false);
            } else if (id == R.id.layout_reader_share_ban_shi_3) {
                shareContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_3, shareScrollView, false);
            }

            final ViewGroup preContent = (ViewGroup) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);

            bookLogoView = (ImageView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_logo);
            bookTitleChapterTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            bookTitleChapterTv.setText("摘自 《" + getCurBook().getBookTitle() + "》");
            chapterTv = (TextView) shareContainer.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            chapterTv.setText(readerView.getHelper().getChapterTitle());


            shareCloseView.setOnClickListener(this);
            shareBgGroup.setOnCheckedChangeListener(this);
            banShiRadioGroup.setOnCheckedChangeListener(this);

            shareButton.setOnClickListener(this);
            shareRootLayout.setOnClickListener(this);
            shareScrollView.addView(shareContainer);
            shareRootLayout.setVisibility(View.VISIBLE);


            // The preview text is laid out once the container has been measured
            shareRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TMP_MODE mode = buildThemeMode();
                    int textColor = mode.getBsSptv_TextColor();
                    int bgColor = mode.getBsSptv_BgColor();
                    int maxViewHeight = SupperApplication.getScreenHeight() - ScreenUtil.dip2px(SupperApplication.getInstance(), 209);
                    int padding = ScreenUtil.dip2px(SupperApplication.getInstance(), 20);
                    int viewHeight = 0;
                    int viewWidth = preContent.getWidth();
                    if (id == R.id.layout_reader_share_ban_shi_1) {
                        viewWidth = preContent.getWidth() - 34;
                        sharePreText = new SharePreTextView(preContent.getContext(), viewWidth, shareText, bgColor, textColor);
                        viewHeight = 34 + sharePreText.getAllChildViewHeight() + ScreenUtil.dip2px(SupperApplication.getInstance(), 154);
                    } else if (id == R.id.layout_reader_share_ban_shi_2) {
                        sharePreText = new SharePreTextView(preContent.getContext(), viewWidth, shareText, bgColor, textColor);
                        sharePreText.setLineColor(mode.getLineColor());
                        sharePreText.setPaddingBySelf(0, padding, 0, padding);
                        viewHeight = sharePreText.getAllChildViewHeight() + ScreenUtil.dip2px(SupperApplication.getInstance(), 182);
                    } else if (id == R.id.layout_reader_share_ban_shi_3) {
                        sharePreText = new SharePreTextView(preContent.getContext(), viewWidth, shareText, bgColor, textColor);
                        sharePreText.setPaddingBySelf(0, padding, 0, padding);
                        viewHeight = sharePreText.getAllChildViewHeight() + ScreenUtil.dip2px(SupperApplication.getInstance(), 207);
                    }
                    // The preview text view gets its own measured height.
                    preContent.addView(sharePreText, new ViewGroup.LayoutParams(viewWidth, sharePreText.getAllChildViewHeight()));


                    int realViewHeight = Math.min(viewHeight, maxViewHeight);
                    ViewGroup.LayoutParams params = shareContainer.getLayoutParams();
                    params.height = realViewHeight;
                    shareContainer.setLayoutParams(params);
                    refreshShareTheme();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks colours, logo and border for the checked background and layout; the line colour is set
     * only for layout 2.
     */
    public TMP_MODE buildThemeMode() {
        TMP_MODE mode = null;
        int rId = shareBgGroup.getCheckedRadioButtonId();
        if (rId == R.id.layout_reader_share_white) {
            int textColor = Color.parseColor("#FFa3702d");
            int bottomBgColor = Color.WHITE;
            int logoImgId = R.drawable.share_logo_yellow;
            int bgResId = 0;
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bottomBgColor = Color.parseColor("#FFfaf6ed");
                bgResId = R.drawable.border_yellow;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                bottomBgColor = Color.WHITE;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bottomBgColor = Color.TRANSPARENT;
                textColor = Color.parseColor("#FF5F2A1A");
            }
            mode = new TMP_MODE(Color.WHITE, bottomBgColor, logoImgId, bgResId, textColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                mode.setLineColor(Color.parseColor("#FFEFD9AC"));
            }
        } else if (rId == R.id.layout_reader_share_black) {
            int bgColor = Color.parseColor("#FF232323");
            int textColor = Color.parseColor("#FFA98D5F");
            int logoImgId = R.drawable.share_logo_black;
            int bgResId = 0;
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgResId = R.drawable.border_black;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bgColor = Color.TRANSPARENT;
            }
            mode = new TMP_MODE(bgColor, bgColor, logoImgId, bgResId, textColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                mode.setLineColor(Color.parseColor("#FF443829"));
            }
        } else if (rId == R.id.layout_reader_share_pink) {
            int topBgColor = Color.parseColor("#FFF5DEDD");
            int logoImgId = R.drawable.share_logo_pink;
            int bgResId = 0;
            int textColor = Color.parseColor("#FF602B1A");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgResId = R.drawable.border_pink;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                topBgColor = Color.TRANSPARENT;
                textColor = Color.parseColor("#FF5F2A1A");
            }
            mode = new TMP_MODE(topBgColor, topBgColor, logoImgId, bgResId, textColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                mode.setLineColor(Color.parseColor("#FFA77B73"));
            }
        }
        return mode;
    }

    // 分享选中文字
    private void shareExcerpt() {
        // Captures the preview as a bitmap, shares it with a description used for statistics, then
        // clears the preview and hides the system UI.
        try {
            if (posterBitmap != null && !posterBitmap.isRecycled()) posterBitmap.recycle();
            posterBitmap = null;
            posterBitmap = ViewCapture.capture(shareScrollView);
            shareHelper.setShareContent("", "", posterBitmap);
            shareHelper.setBookId(getCurBook().getBookID());
            shareHelper.show();
            StringBuilder sb = new StringBuilder();
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                sb.append("出版+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                sb.append("社交+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                sb.append("文艺+");
            }
            int rId = shareBgGroup.getCheckedRadioButtonId();
            if (rId == R.id.layout_reader_share_white) {
                sb.append("白色");
            } else if (rId == R.id.layout_reader_share_black) {
                sb.append("黑色");
            } else if (rId == R.id.layout_reader_share_pink) {
                sb.append("粉色");
            }
            shareHelper.setShareCallBack(new TmpShareCallBack(sb.toString()));
            clearShareView();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", e);
        }
        hideSystemUi();
    }
    private final AtomicBoolean discountLoaded=new AtomicBoolean(false);
    private final AtomicReference<RecDiscount> discountRef=new AtomicReference<>();

    /**
     * Keys of view statistics already recorded, so each is recorded only once per activity.
     */
    private final Map<String, String> reportedViews=new HashMap<>();

    /**
     * Imported books use the app store link directly; others fetch the detail link and build the
     * preview in onFinally whether the fetch worked or not.
     */
    private void loadBookDetail() {
        Book book = getCurBook();
        if (book != null) {
            if (book.isImportedBook()) {
                detailHtml = ShareHelper.getAppStoreUrl();
                inflateShareLayout(banShiRadioGroup.getCheckedRadioButtonId());
            } else {
                String bookDetailUrl = "http://m.reader.example/main-android/detail/" + book.getBookID();
                new ShareUrlTask(this, bookDetailUrl) {
                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        handleDetail((String) o);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        showProgressDialog("");
                    }

                    protected void handleDetail(String t) throws Exception {
                        super.onSuccess(t);
                        if (StringUtil.isNotEmpty(t)) {
                            detailHtml = t;
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        closeProgressDialog();
                        inflateShareLayout(banShiRadioGroup.getCheckedRadioButtonId());
                    }
                }.execute();
            }
        }


    }

    /**
     * The purchase tip is spoken first if speech is active.
     */
    @Override
    public void updateBuyInfo2(Book book) {
        speakNeedBuyTips("updateBuyInfo()");
        updateBuyInfo(book);
        super.updateBuyInfo2(book);
    }

    /**
     * Marks the book as on the shelf so handleExit does not ask again.
     */
    @Override
    protected void refreshBookState() {
        super.refreshBookState();
        Book book = getCurBook();
        if (book != null) {
            BookShelfFragment.notifyBookUpdated(book.getBookID());
        }
        setDbStatus(BookDBStatus.exists);
    }

    /**
     * Loads the lucky-discount config once. discountLoaded is set in onFinally even when the load
     * fails or returns null. After that, later calls only re-show discountRef, which may be null
     * and then hides the entry, and never request again.
     */
    private void loadRecDiscount() {
        Book book = getCurBook();
        if (book == null || readerView == null) {
            return;
        }
        if (UserManager.getLoginToken() == null) {
            return;
        }
        if (discountLoaded.get()) {
            showRecDiscount(discountRef.get());
            return;
        }
        new RecConfigLoadTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleRecConfig((DataRecConfig) o);
            }

            protected void handleRecConfig(DataRecConfig config) throws Exception {
                super.onSuccess(config);
                if (config == null) {
                    return;
                }
                discountRef.set(config.getDiscount());
                showRecDiscount(config.getDiscount());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                discountLoaded.set(true);
            }
        }.execute();
    }

    /**
     * 展示幸运折扣
     */
    private void showRecDiscount(RecDiscount discount) {
        // Invalid discounts and VIP users hide the entry. Showing it records one view per activity
        // and hooks up its buttons.
        if (discount == null || !discount.isValid()) {
            audioEntranceGroup.setVisibility(View.GONE);
            return;
        }
        if (UserManager.isVip()) {
            audioEntranceGroup.setVisibility(View.GONE);
            return;
        }
        audioEntranceGroup.setVisibility(View.VISIBLE);
        String key = StatActionType.view.name() + "_幸运折扣_button";
        if (!reportedViews.containsKey(key)) {
            String chapter_id = "null";
            try {
                chapter_id = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(createActionRecord(StatActionType.view, null, "幸运折扣_button").addParamForAction("chapter_id", chapter_id));
            reportedViews.put(key, "-");
        }
        audioEntranceGroup.setOnClickListener(this);
        rdCloseView.setOnClickListener(this);
    }

    /**
     * Global free comes first, then exchange-based free, then coupons, each shown as a centred
     * long toast.
     */
    private void showFreeToast() {
        Book book = getCurBook();
        if (User.hasGlobalFree()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View customToastView = inflater.inflate(R.layout.toast_book_reading, null);
            ((TextView) customToastView.findViewById(R.id.toast_book_reading_tv)).setText("全场免费\n" + User.getFreeTimeOnGlobalFree());
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(customToastView);
            toast.show();
        } else if (book != null && BookDuiHuanUtil.hasFree(book.getBookID())) {
            long timeEnd = BookDuiHuanUtil.getExpireTime(book.getBookID());
            LayoutInflater inflater = LayoutInflater.from(this);
            View customToastView = inflater.inflate(R.layout.toast_book_reading, null);
            ((TextView) customToastView.findViewById(R.id.toast_book_reading_tv)).setText("限时免费\n" + formatRemainTime(timeEnd));
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(customToastView);
            toast.show();
        } else if (book != null && BookCouponUtil.hasCoupon(book.getBookID())) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View customToastView = inflater.inflate(R.layout.toast_book_reading, null);
            TextView toastView = (TextView) customToastView.findViewById(R.id.toast_book_reading_tv);
            String typeStr = BookCouponUtil.getCouponType(book.getBookID());
            if (StringUtil.isEmpty(typeStr)) {
                toastView.setText("已过期");
            } else {
                toastView.setText((typeStr.equals("限免") ? "限时免费" : "限时优惠") + "\n" + book.getFreeTimeOnCoupon());
            }
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(customToastView);
            toast.show();
        }
    }

    /**
     * For example, 90061000 ms gives 1 day, 1 hour and 1 minute; the absolute difference is used.
     */
    private static String formatRemainTime(long timeEnd) {
        long curTime = Math.abs(timeEnd - SettingService.getServerTime());
        long day = curTime / (24 * 3600 * 1000);
        long hour = (curTime % (24 * 3600 * 1000)) / (3600 * 1000);
        long minute = (curTime % (24 * 3600 * 1000)) % (3600 * 1000) / (60 * 1000);
        return String.format(Locale.CHINA, "还剩%d天%d时%d分", day, hour, minute);
    }

    public void applyRewardTransition() {
        overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
    }

    /**
     * Free books and VIP readers with time left get the download icon, and whole-book books also
     * hide the button. Everyone else gets the buy icon.
     */
    private void updateBuyIcon() {
        Book book = getCurBook();
        if (book == null || buyButton == null) {
            return;
        }
        try {
            VipInfo v = UserManager.getVipInfo();
            if (book.getBookScore() <= 0) {
                buyButton.setImageResource(R.drawable.ic_book_read_download);
            } else if (book.isVip() && v != null && v.getVipFreeTime() > 0) {
                if (book.isNeedBuyAll()) {
                    buyButton.setImageResource(R.drawable.ic_book_read_download);
                    setBuyButtonVisible(false, "updateBuyIcon-001");
                } else {
                    buyButton.setImageResource(R.drawable.ic_book_read_download);
                }
            } else {
                if (book.isNeedBuyAll()) {
                    buyButton.setImageResource(R.drawable.ic_book_read_buy);
                } else {
                    buyButton.setImageResource(R.drawable.ic_book_read_buy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is ignored once the activity is destroyed.
     */
    private void loadJxTitle() {
        advertImage.setOnClickListener(this);
        new JXTitleLoadTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleJxTitle((JXTitle2) o);
            }

            protected void handleJxTitle(JXTitle2 t) throws Exception {
                super.onSuccess(t);
                if (isSelfDestoryed()) return;
                if (t == null) return;
                jxTitle = t;
                AppInitializer.loadImage(t.getIcon(), advertImage);
            }
        }.execute();
    }

    /**
     * After a recharge: reload settings and page, sync gold, then reopen for a whole-book purchase
     * or resume the batch purchase with batchBuyCount.
     */
    @Override
    protected int executeEvent2(String code) {
        try {
            loadReaderSettings();
            reloadReader(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        User me = UserManager.getCurrentUser();
        if (me != null) {
            new SyncUserGoldNumTask(this, me.getUserID()) {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    setLoadingVisible(true, "executeEvent->SyncUserGoldNumTask");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    setLoadingVisible(false, "executeEvent->SyncUserGoldNumTask");
                    Book book = getCurBook();
                    if (lastBuyType == LastBuyType.zenben_buy) {
                        openBook(readerView.getCurrentReaderRecord());
                    } else if (lastBuyType == LastBuyType.batch_buy) {
                        purchaseChapters(batchBuyCount);
                    }
                }

            }.execute();
        }
        return 1;
    }


    /**
     * Moves the bottom info bar so it sits below the banner. Until a non-zero banner top margin is
     * known, this method re-posts msgAdvert every 300 ms, at most 5 times. marginRetryCount
     * counts those attempts and is reset both on success and when the retries run out.
     */
    private void updateAdMarginTop() {
        try {
            int new_margin_top = com.pelverix.core.AlipaySigner.getBannerMarginTop();
            if (new_margin_top == 0) {
                //尚未取得高度时，最多延迟重试5次
                if (marginRetryCount < 5) {
                    sendEmptyMessageDelayed(msgAdvert, 300);
                    marginRetryCount++;
                } else {
                    marginRetryCount = 0;
                }
                return;
            }
            marginRetryCount = 0;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomInfoLayout.getLayoutParams();
            if (new_margin_top != params.topMargin) {
                params.topMargin = new_margin_top;
                LogUtil.e("GdtAdvConfig", "gdt_updateMarginTop(),new_margin_top=" + new_margin_top);
                bottomInfoLayout.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The banner refreshes every 40 s. Receiving an ad sets bannerLoaded, a close destroys the
     * banner and a click is recorded.
     */
    private void createBannerAd() {
        bannerView = new BannerView(this, ADSize.BANNER, com.pelverix.core.AlipaySigner.getBannerAppId(), com.pelverix.core.AlipaySigner.getBannerPosId());
        bannerView.setRefresh(40);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.e("GdtAdvConfig", "onNoAD(1),code=" + adError.getErrorCode() + ",msg=" + adError.getErrorMsg());
                bannerLoaded.set(false);
            }

            @Override
            public void onADReceiv() {
                LogUtil.e("GdtAdvConfig", "onADReceiv(2)");
                bannerLoaded.set(true);
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                LogUtil.e("GdtAdvConfig", "onADExposure(3)");
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                bannerLoaded.set(false);
                LogUtil.e("GdtAdvConfig", "onADClosed(4)");
                destroyBannerAd();
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                LogUtil.e("GdtAdvConfig", "onADClicked(5)");
                String chapter_id = "null";
                try {
                    chapter_id = readerView.getCurPageInfo().getChapterId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SFHelper.addToDB(createActionRecord(StatActionType.click, null, "广告_banner").addParamForAction("chapter_id", chapter_id));
            }

            @Override
            public void onADLeftApplication() {
                super.onADLeftApplication();
                LogUtil.e("GdtAdvConfig", "onADLeftApplication(6)");
            }

            @Override
            public void onADOpenOverlay() {
                super.onADOpenOverlay();
                LogUtil.e("GdtAdvConfig", "onADOpenOverlay(7)");
            }

            @Override
            public void onADCloseOverlay() {
                super.onADCloseOverlay();
                LogUtil.e("GdtAdvConfig", "onADCloseOverlay(8)");
            }
        });
        gdtBannerGroup.addView(bannerView, 0);
        bannerView.loadAD();
    }

    private void reloadBannerAd() {
        hideSoftKeyboard(this);
        bannerView.loadAD();
    }

    /**
     * Removes the banner from its group and destroys it.
     */
    private void destroyBannerAd() {
        if (gdtBannerGroup.getChildCount() > 0) {
            gdtBannerGroup.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Without a focused view the lookup fails and is only logged.
     */
    private static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Batches banner statistics. bannerShowCount counts only turns made while a banner is loaded, and
     * bannerTurnCount counts every turn. With state 0, nothing is recorded until 10 loaded-banner
     * turns have built up. Any other state flushes at once. For example, 12 turns with the banner
     * loaded for the last 10 record show_count=10 and turn_count=12.
     */
    private void reportBannerStats(int state) {
        if (!advertEnabled.get()) {
            return;
        }
        if (gdtBannerGroup.getVisibility() != View.VISIBLE) {
            return;
        }

        try {
            if (bannerLoaded.get()) {
                bannerShowCount.incrementAndGet();
            }
            bannerTurnCount.incrementAndGet();
            int pc = bannerShowCount.get();
            int cc = bannerTurnCount.get();
            if (state == 0 && pc < 10) {
                return;
            }
            bannerShowCount.set(0);
            bannerTurnCount.set(0);
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("show_count", pc);
            p.put("turn_count", cc);
            try {
                String chapterId = readerView.getCurPageInfo().getChapterId();
                if (StringUtil.isNotEmpty(chapterId)) {
                    p.put("chapter_id", chapterId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(createActionRecord(StatActionType.view, p, "广告_banner"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the permissions array. Only one request runs at a time, and reason 1 also hooks up the
     * ad buttons and records the page view.
     */
    private void loadAdvertConfig(int reason) {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            return;
        }
        if (reason == 1) {
            MultiProcessFlag.setMultiProcess(true);
            vipAdvertView.setOnClickListener(this);
            gdtBannerCloseView.setOnClickListener(this);
        }
        if (advertRequesting) {
            return;
        }
        advertRequesting = true;
        new LoadAdvertConfigTask(this) {
            @Override
            protected void onSuccess(RespAdvertConfig o) throws Exception {
                handleAdvertConfig(o);
            }

            protected void handleAdvertConfig(RespAdvertConfig t) throws Exception {
                super.onSuccess(t);
                if (t == null) return;
                // A disabled config hides the VIP button and destroys the banner; an enabled one
                // creates the banner when none exists.
                advertEnabled.set(t.isResult());
                if (!t.isResult()) {
                    vipAdvertView.setVisibility(View.GONE);
                    destroyBannerAd();
                } else {
                    vipAdvertView.setVisibility(View.VISIBLE);
                    // A banner already in the group refreshes itself, so a later load keeps it.
                    if (bannerView == null) {
                        showBannerAd();
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                advertRequesting = false;
                if (reason == 1) {
                    SFHelper.addToDB(createPageRecord(StatActionType.view, StatPageType.page_self.name()));
                }
                updateBannerVisibility(0);
            }
        }.execute();
    }

    /**
     * Asks for the permissions when missing and creates the banner once they are granted.
     */
    private void showBannerAd() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            createBannerAd();
        } else {
            PermissionManager.getInstance().requestPermissions(this, permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    createBannerAd();
                }

                @Override
                public void onDenied(String msg) {
                    ToastUtil.show(SupperApplication.getInstance(), "请允许授权SD卡读取权限");
                }
            });
        }
    }

    /**
     * Works only while the bottom menu is showing. Disabled ads hide both buttons; otherwise the
     * regular button shows, or the first-time button together with the tips dialog.
     */
    private void refreshAdVisibility() {
        if (bottomMenuRoot.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!advertEnabled.get() || !EasyPermissions.hasPermissions(this, permissions)) {
            vipAdvertView.setVisibility(View.GONE);
            vipAdvertFirstView.setVisibility(View.GONE);
        } else if (UserManager.shouldShowVipAdvert()) {
            vipAdvertView.setVisibility(View.VISIBLE);
            vipAdvertFirstView.setVisibility(View.GONE);
        } else {
            vipAdvertView.setVisibility(View.GONE);
            vipAdvertFirstView.setVisibility(View.VISIBLE);
            showAdvertTipsDialog(this);
        }
    }

	/** 分享文字的布局 **/
	@InjectView(R.id.layout_reader_share_bottom_layout)
	View shareBottomLayout;

	/**
	 * 阅读主界面的标题TextView *
	 */
	@InjectView(R.id.layout_reader_bottom_menu_title)
	TextView titleView;

	// 下一章按钮
	@InjectView(R.id.layout_reader_progress_chapter_next)
	View chapterNextView;
	// 上下一章按钮
	@InjectView(R.id.layout_reader_progress_chapter_layout)
	View chapterLayout;
	/**
	 * 阅读时显示内容的View *
	 */
	@InjectView(R.id.act_book_reading_layout)
	private volatile SimpleReaderView readerView;

	/**
	 * 显示广告提示
	 */
	private void showAdvertTipsDialog(Activity activity) {
		// Placed top-left, 50 dp down. The separately inflated view receives the styling and
		// clicks and becomes the window content after show; the dialog closes itself after 4 s.
		final AlertDialog alertDialog = LightAlertDialog.create(activity);
		Window window = alertDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			WindowManager.LayoutParams params = window.getAttributes();
			params.y = ScreenUtil.dip2px(activity, 50);
			window.setAttributes(params);
		}

		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gdt_advert_tips, null);

		alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_gdt_advert_tips, null));
		alertDialog.show();

		styleVipTips(view);

		// On dismiss the tips are marked as shown and the regular VIP button replaces the
		// first-time one.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				UserManager.setAdvertTipsShown();
				vipAdvertView.setVisibility(View.VISIBLE);
				vipAdvertFirstView.setVisibility(View.GONE);
			}
		});

		view.findViewById(R.id.dialog_gdt_advert_tips_zhi_dao_le).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String cid = "null";
				try {
					cid = readerView.getCurPageInfo().getChapterId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SFHelper.addToDB(createActionRecord(StatActionType.click, null, "知道了_button").addParamForAction("chapter_id", cid));

				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().setContentView(view);

		AsyncTask.getTaskHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
			}
		}, 4 * 1000);

	}

	/**
	 * Non-cancellable by outside touch; it records a view and hides the banner while open.
	 */
	private void showOpenAdvertDialog(Activity activity) {
		final AlertDialog alertDialog = LightAlertDialog.create(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gdt_advert_open, null);
		alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_gdt_advert_open, null));
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);

		alertDialog.setCanceledOnTouchOutside(false);

		styleVipTips(view);

		view.findViewById(R.id.dialog_close_imageView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				String cid = "null";
				try {
					cid = readerView.getCurPageInfo().getChapterId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SFHelper.addToDB(createActionRecord(StatActionType.click, null, "关闭提示弹窗_button").addParamForAction("chapter_id", cid));
			}
		});

		view.findViewById(R.id.dialog_imageView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String cid = "null";
				try {
					cid = readerView.getCurPageInfo().getChapterId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				SFHelper.addToDB(createActionRecord(StatActionType.click, null, "立即开通_button").addParamForAction("chapter_id", cid));

				alertDialog.dismiss();
				// 进入开通VIP页面
				startActivity(OpenVipActivity.newIntent(BookReadingActivityNew.this, getClass().getName()));
			}
		});

		String cid = "null";
		try {
			cid = readerView.getCurPageInfo().getChapterId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SFHelper.addToDB(createActionRecord(StatActionType.view, null, "去广告提示弹窗").addParamForAction("chapter_id", cid));

		updateBannerVisibility(-1);
	}

	/**
	 * 控制布条广告是否显示
	 *
	 * @param visibility 外部传过来的可见性：-1=强制不可见，0=可以主动显示
	 */
	private void updateBannerVisibility(int visibility) {
		if (visibility == 0) {
			// 外部“想要”布条广告可见
			if (advertEnabled.get()) {
				// 内部“允许”布条广告可见
				if (gdtBannerGroup.getVisibility() != View.VISIBLE)
					gdtBannerGroup.setVisibility(View.VISIBLE);
			} else {
				// 内部不允许布条广告可见，直接隐藏
				if (gdtBannerGroup.getVisibility() != View.GONE)
					gdtBannerGroup.setVisibility(View.GONE);
			}
		} else if (visibility == -1) {
			// 外部“想要”布条广告不可见，则直接隐藏
			if (gdtBannerGroup.getVisibility() != View.GONE)
				gdtBannerGroup.setVisibility(View.GONE);
		}

		if (gdtBannerGroup.getVisibility() == View.VISIBLE && bannerLoaded.get()) {
			// 当且仅当布条广告可见且布条上已经加载了广告，才显示关闭按钮
			gdtBannerCloseView.setVisibility(View.VISIBLE);
		} else {
			gdtBannerCloseView.setVisibility(View.GONE);
		}
	}

	/**
	 * Spans are placed by literal prefix lengths. For example, "开通VIP，享" is 7 characters, so
	 * "全站无广告" covers 7..12. Changing the text means changing these prefixes too.
	 */
	private void styleVipTips(View view) {
		TextView tips1TextView = (TextView) view.findViewById(R.id.dialog_gdt_advert_tips_1);
		TextView tips2TextView = (TextView) view.findViewById(R.id.dialog_gdt_advert_tips_2);
		TextView tips3TextView = (TextView) view.findViewById(R.id.dialog_gdt_advert_tips_3);

		String text;
		text = "开通VIP，享全站无广告纯净阅读";
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), "开通VIP，享".length(), "开通VIP，享".length() + "全站无广告".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips1TextView.setText(sp);

		text = "低至8元/月，全年平均可省1296元";
		sp = new SpannableString(text);

		// 高亮"8元/月"
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), "低至".length(), "低至".length() + "8元/月".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 高亮"1296元"
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), text.length() - "1296元".length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tips2TextView.setText(sp);

		text = "上万本精品图书、网文免费阅读";
		sp = new SpannableString(text);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#EA6C1E")), "上万本精品图书、网文".length(), "上万本精品图书、网文".length() + "免费阅读".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips3TextView.setText(sp);
	}

	/**
	 * Records the share event with the layout and background description when run.
	 */
	private static class TmpShareCallBack implements Serializable, Runnable {

		private String shareDesc;

		public TmpShareCallBack(String shareDesc) {
			this.shareDesc = shareDesc;
		}

		@Override
		public void run() {
			EventUtil.onEvent("Read_Excerpt_Share", shareDesc);
		}
	}

	/**
	 * Colour set for the share preview; lineColor stays 0 unless setLineColor is called.
	 */
	private static class TMP_MODE implements Serializable {
		private static final long serialVersionUID = 1L;
		private int bsLayout_BgColor;/** 布局底色 **/
		private int bsSptv_BgColor;/** 页面背景色 **/
		private int bsLogoImageView_ResourceId;
		private int bsScrollView_BgResourceId;
		private int bsSptv_TextColor;/** 文字颜色 **/
		private int lineColor = 0;

		public TMP_MODE(int bsLayout_BgColor, int bsSptv_BgColor, int bsLogoImageView_ResourceId, int bsScrollView_BgResourceId, int bsSptv_TextColor) {
			this.bsLayout_BgColor = bsLayout_BgColor;
			this.bsSptv_BgColor = bsSptv_BgColor;
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
			this.bsSptv_TextColor = bsSptv_TextColor;
		}

		public int getLineColor() {
			return lineColor;
		}

		public void setLineColor(int lineColor) {
			this.lineColor = lineColor;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public int getBsLayout_BgColor() {
			return bsLayout_BgColor;
		}

		public void setBsLayout_BgColor(int bsLayout_BgColor) {
			this.bsLayout_BgColor = bsLayout_BgColor;
		}

		public int getBsSptv_BgColor() {
			return bsSptv_BgColor;
		}

		public void setBsSptv_BgColor(int bsSptv_BgColor) {
			this.bsSptv_BgColor = bsSptv_BgColor;
		}

		public int getBsLogoImageView_ResourceId() {
			return bsLogoImageView_ResourceId;
		}

		public void setBsLogoImageView_ResourceId(int bsLogoImageView_ResourceId) {
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
		}

		public int getBsScrollView_BgResourceId() {
			return bsScrollView_BgResourceId;
		}

		public void setBsScrollView_BgResourceId(int bsScrollView_BgResourceId) {
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
		}

		public int getBsSptv_TextColor() {
			return bsSptv_TextColor;
		}

		public void setBsSptv_TextColor(int bsSptv_TextColor) {
			this.bsSptv_TextColor = bsSptv_TextColor;
		}
	}

	/**
	 * Counts only seconds while speaking, so paused speech pauses the countdown. For 15 minutes
	 * (900 s), after 61 spoken seconds 839 remain and show as "13:59". At the end it posts the
	 * finish message and stops itself.
	 */
	public class CountdownTask implements Runnable {

		long totalSeconds = 0L;

		private int messageArg = 0;

		public CountdownTask(int minute) {
			this.messageArg = minute;
			totalSeconds = minute * 60;
		}

		@Override
		public void run() {

			if (elapsedCounter.get() >= totalSeconds) {
				sendEmptyMessage(SettingService.MSG_TIMER_FINISHED);
				stopTimer(false);
			} else if (ttsHelper != null && ttsHelper.isSpeaking()) {

				elapsedCounter.addAndGet(1L);

				long remain = totalSeconds - elapsedCounter.get();

				Message message = new Message();
				message.what = SettingService.MSG_TIMER_TICK;
				message.arg1 = messageArg;

				long minute = remain / 60;
				long second = remain % 60;

				message.obj = (minute < 10 ? "0" + minute : (minute + "")) + ":" + (second < 10 ? "0" + second : (second + ""));

				sendMessage(message);
			}

		}

	}

	/**
	 * Holds the activity weakly. After the end-of-book sentence it releases the helper; every
	 * other completion goes to handleSpeechError. Speech start and resume notify the audio
	 * service.
	 */
	private static class TtsListener implements SynthesizerListener {

		WeakReference<BookReadingActivityNew> activityRef;

		public TtsListener(BookReadingActivityNew activity) {
			activityRef = new WeakReference<BookReadingActivityNew>(activity);
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onCompleted(SpeechError e) {

			if (activityRef.get() != null && activityRef.get().lastChapterFinished.get()) {
				activityRef.get().lastChapterFinished.set(false);

				if (activityRef.get().ttsHelper != null) {
					activityRef.get().ttsHelper.stopSpeaking();
					activityRef.get().ttsHelper.release();
					activityRef.get().ttsHelper = null;
				}
			} else {
				handleSpeechError(e, activityRef.get());
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onSpeakBegin() {
			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.sendAudioPlayEvent();
			}

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakProgress(int progress, int begin, int end) {

		}

		@Override
		public void onSpeakResumed() {
			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.sendAudioPlayEvent();
			}

		}

	}

	/**
	 * A failure shows the code and releases the helper. A first success marks it initialised,
	 * pauses it, then plays the pending queue from its head or restarts on the current page. A
	 * repeated init is treated as the service having stopped, and the helper is released.
	 */
	private static class TtsInitListener implements InitListener {

		LinkedBlockingQueue<PageInfoPositionRecord> pendingRecords;

		public TtsInitListener(LinkedBlockingQueue<PageInfoPositionRecord> pendingRecords, BookReadingActivityNew activity) {
			this.pendingRecords = pendingRecords;
			activityRef = new WeakReference<BookReadingActivityNew>(activity);
		}

		WeakReference<BookReadingActivityNew> activityRef;

		@Override
		public void onInit(int code) {

			if (activityRef == null || activityRef.get() == null) {
				return;
			}

			BookReadingActivityNew activity = activityRef.get();

			if (activity == null) {
				return;
			}

			if (code != com.iflytek.cloud.ErrorCode.SUCCESS) {
				ToastUtil.show(SupperApplication.getInstance(), "初始化失败，ErrorCode=" + code);

				if (activity.ttsHelper != null) {
					activity.ttsHelper.release();
					activity.ttsHelper = null;
				}

				if (code == 21001) {
					SupperActivity.showSingleButtonDialog(activity, "提示", "请手动启动语记助手！", "确定", null, null);
				}

			} else {
				if (activity.ttsHelper != null && !activity.ttsHelper.isInitialized()) {

					activity.ttsHelper.setInitialized(true);

					activity.pauseTts();

					if (pendingRecords != null && pendingRecords.size() > 0) {
						PageInfoPositionRecord peek = pendingRecords.peek();

						activity.ttsHelper.setCurrentRecord(peek);

						activity.playTtsQueue(pendingRecords, true);

					} else {
						activity.restartTts();
					}
				} else {

					if (activity.ttsHelper != null) {
						activity.ttsHelper.setInitialized(false);
					}
					if (activity.ttsHelper != null) {
						if (!activity.isSelfDestoryed()) {
							SupperActivity.showSingleButtonDialog(activity, "温馨提示", "讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定", null, null);
						}
						if (activity.ttsHelper != null) {
							activity.ttsHelper.release();
							activity.ttsHelper = null;
						}
					}
				}
			}

		}
	}

	/**
	 * Remembers where the touch went down. A tap within 10 px on the reload area reopens the
	 * chapter, and needs a network. While speech runs, taps in the middle third toggle the voice
	 * panel; the side thirds and the simulated corner pass through. For example, at width 1080, x
	 * ≤ 356.4 or x ≥ 712.8 pass.
	 */
	private class ReaderTouchListener implements MyTouchListener {

		float downX, downY;

		@Override
		public boolean onMyTouch(MotionEvent event) {
			boolean consumed = false;

			try {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}

				PageInfo page = null;

				ArrayList<PageContentItem> items = null;

				if (readerView != null) {
					page = readerView.getCurPageInfo();
					if (page != null) {
						items = page.getContentList();
					}
				}

				// A reload item at index 1 of the page marks a tappable area that reloads the
				// current chapter.
				if (items != null && items.size() > 1 && items.get(1).getType() == PageContentItem.TYPE_RELOAD) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						PageContentItem reloadItem = items.get(1);

						// A move of more than 10 px counts as a drag, not a tap.
						if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
							return consumed;
						}

						LogUtil.e(tag, "startY=" + downY + ",rawStartY=" + reloadItem.getRawStartY() + ",rawEndY=" + reloadItem.getRawEndY());

						if (downY > reloadItem.getRawStartY() && downY < reloadItem.getRawEndY()) {

							if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
								ToastUtil.show(SupperApplication.getInstance(), "请把你的网络打开后再试！");
							} else {
								try {
									int chapterIndex = page.getCurPPR().getChapterIndex();

									ReadRecord readRecord = new ReadRecord();
									readRecord.setChapterIndex(chapterIndex);

									openBook(readRecord, false);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (ttsHelper != null && ttsHelper.isRunning()) {
				float x = event.getX();
				float y = event.getY();
				if (x == SupperApplication.getScreenWidth() - 1 && y == SupperApplication.getScreenHeight() - 1)
					return false;
				else if (x >= SupperApplication.getScreenWidth() * 0.66f || x <= SupperApplication.getScreenWidth() * 0.33f)
					return false;
				else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
							return consumed;
						}

						toggleVoicePanel(false, 0);
					}
					consumed = true;
				}
			}

			return consumed;
		}
	}

}
