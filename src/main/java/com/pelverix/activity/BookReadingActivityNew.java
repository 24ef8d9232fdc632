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
import service.ServiceLocator;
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

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, com.pelverix.core.ReaderCallback, ReaderEventListener,
        ReaderStateListener {

    public static final String START_CHAPTER_ID_INDEX = "start_chapter_id_index";
    private final int msgHideUi=-13;

    static final int REQUEST_CODE_READING = 34;

    @Override
  protected int getContentView() {
        return R.layout.act_book_reading;
    }

    @Override
    protected void applyStatusBarColor() {
        if (EventUtil.isStatusBarColorSupported()) {
            EventUtil.setStatusBarColor(getWindow(), isNightMode() ? getResources().getColor(R.color.col_101418) : Color.BLACK);
        }
    }

    boolean immersive=false;

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    init();

    MyAppWidgetProviderNew.handleLaunchIntent(getIntent());

    immersive=isImmersiveEnabled(this);

    resetDbStatus();

    clearBuyHistory();


    ReadingTaskManager.prepare();

        applyReaderBackground();
        readerView.setSelectView(selectionStartImage, selectionEndImage, selectionView);
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);
        readerHelper = new com.pelverix.activity.ShareHelper(this);
        readerHelper.setShareSource(5);


        styleRoot.setOnClickListener(this);
        fontSizeReduceView.setOnClickListener(this);
        fontSizePlusView.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);

        styleContentGroup.setOnClickListener(this);


        float pageAlpha = UserManager.getPageAlpha();
        // Example: a stored page alpha of 0.4 gives (0.5 - 0.4) / 0.005 = 20. An alpha above 0.5
        // would give a negative progress.
        int currentAlphaInt = (int)((0.5f - pageAlpha) / 0.005f);

        topPanel.setAlpha(pageAlpha);
        daySeekBar.setProgress(currentAlphaInt);
        // The bar maps alpha inversely: progress = (0.5 - alpha) / 0.005, so alpha 0.5 gives 0 and
        // alpha 0.3 gives 40; both day and night bars start from the same value.
        daySeekBar.setOnSeekBarChangeListener(this);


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

        timerRadioGroup.setOnCheckedChangeListener(this);
        yuyinExitView.setOnClickListener(this);

        bottomMenuMore.setOnClickListener(this);


        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Receives sticky ACTION_BATTERY_CHANGED broadcasts so the battery view tracks the level;
        // this receiver stays registered for the activity's lifetime and must be unregistered when
        // the activity is destroyed.
        BookReadingActivityNew.this.registerReceiver(batteryReceiver, batteryFilter);


        // Hides the navigation bar over the reader. SYSTEM_UI_FLAG_IMMERSIVE exists only from API
        // 19, so older levels get the same layout flags without it, and below API 16 only
        // HIDE_NAVIGATION is available.
        if (Build.VERSION.SDK_INT >= 16) {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            BookReadingActivityNew.this.readerView.setSystemUiVisibility(flag);
        } else {
            BookReadingActivityNew.this.readerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }



        buyButton.setOnClickListener(this);


        addReaderListener(this);



        int v=UserManager.getTtsSpeed();
        ttsDaySeekBar.setProgress(v);
        yuyinNightSeekBar.setProgress(v);





        shareBottomLayout.setOnClickListener(this);


        try{

            // Below API 19 there is no immersive mode, so touching the screen brings the bars
            // back; the listener below re-hides them.
            if (Build.VERSION.SDK_INT<19) {

                if (isImmersiveEnabled(this)) {
                    setupImmersiveStatusBar();

                    getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // system bars became visible again: hide them after a short delay
                            if (visibility == 0) {
                                // Visibility 0 means the system bars are showing again; the
                                // delayed msgHideUi message hides them after 600 ms, and the
                                // bottom menu is toggled together with them.
                                sendEmptyMessageDelayed(msgHideUi, 600);
                                toggleBottomMenu();
                            }

                        }
                    });

                }

            }

        }catch (Exception e){e.printStackTrace();}


        ServiceLocator.getInstance().attach(getGlobalView());

    nightImageView.setSelected(isNightMode());

        Intent i=getIntent();

        String action=i.getAction();

        // Only the two actions set by the intent builders are accepted; any other action,
        // including null, skips loading the book here.
        if(BookReadingActivityNew.actionNormalDefault.equalsIgnoreCase(action)||BookReadingActivityNew.actionOpenIn.equalsIgnoreCase(action)){

            Bundle extras = i.getExtras();

            if(extras!=null) {

                // Buy history is cleared a second time before the new book is set, so purchase
                // state from a previously opened book cannot apply to this one.
                clearBuyHistory();

                Book b = (Book) extras.getSerializable("book");
                // setCurBook2 ignores a null book, so a missing "book" extra keeps the previous
                // value while validateBook still receives the null.
                setCurBook2(b, "onCreate()");
                validateBook(b, 1);

            }
            else {

                // A bundle with no extras cannot identify a book, so the user sees an error dialog
                // and the activity finishes when it is dismissed.
                SupperActivity.showSingleButtonDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle resultData) {

                        BookReadingActivityNew.this.finish();

                    }
                }, null);

            }

        }

        loadJxTitle();

        loadAdvertConfig(1);

}

    private boolean isNightMode() {
        return ReaderStyle.isNight();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Immersive flags are lost when the activity goes to the background, so they are applied
        // again on every start.
        if(immersive) {
            setupImmersiveStatusBar();
        }

    }

    @Override
    protected void setupImmersiveStatusBar() {

        try {

            int flag = 0;

            if (Build.VERSION.SDK_INT >= 19) {
                // IMMERSIVE_STICKY lets swiped-in bars hide again by themselves; it exists only
                // from API 19.
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else if (Build.VERSION.SDK_INT >= 16) {
                flag = flag | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            // The flags go on the window's decor view here, whereas onCreate sets its initial
            // flags on the reader view.
            this.getWindow().getDecorView().setSystemUiVisibility(flag);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Unlike onCreate, this path validates the book with source code 2 and does not set the
     * current book or clear buy history first.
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

            // Unknown actions are reported only in debug builds; release builds ignore them
            // silently.
            if(AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action="+action);
            }
        }
    }

    /**
     * Listeners are kept in a static list shared by all instances, so entries outlive the activity
     * until clearReaderListeners is called. Null is ignored.
     */
    public static void addReaderListener(com.pelverix.core.ReaderCallback readerListener){
        if(readerListener!=null) {
            synchronized (readerListenersLock) {
                readerListeners.add(readerListener);
            }
        }
    }

    private static List<com.pelverix.core.ReaderCallback> readerListeners=new ArrayList<>();
    private static final Object readerListenersLock=new Object();

    /**
     * Only the first registered listener is returned; null when none are registered.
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
     * A null style is ignored, so once set, the static style is never reset to null through this
     * method.
     */
    public static void setReaderStyle(ReaderStyle readerStyle) {
        if(readerStyle!=null){
            BookReadingActivityNew.readerStyle = readerStyle;
        }
    }

    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /**
     * Volatile so that a style set from another thread is seen by readers without locking.
     */
    private volatile static ReaderStyle readerStyle=null;

    private BatteryReceiver batteryReceiver = null;


    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    private static final String sxyjCityKey = "SXYJ_IREADER_CITY";

    private int pageLoadCount = 0;

    private volatile Book curBook=null;

    /**
     * A null argument is ignored. The from string only labels the log entry.
     */
    private void setCurBook2(Book curBook,String from){

        if(curBook!=null){
            LogUtil.e(tag,"setCurBook(),from="+from);
            this.curBook=curBook;
        }

    }

    private Book getCurBook(){
        return curBook;
    }


    private static List<ChapterInfo> chapterList = null;
    SearchResultAdapter readerAdapter = null;

    private volatile int bookShelfNotified=0;


    private static int lastActivityCode = -100;


    private static String currentBookId = "";

    /**
     * Without a context the application context is used, which needs FLAG_ACTIVITY_NEW_TASK to
     * start an activity outside a task.
     */
    public static Intent buildIntent(Context context, Book b) {

        Intent intent = null;

        if (context != null) {
            intent = new Intent(context, BookReadingActivityNew.class);
        } else {
            intent = new Intent(SupperApplication.getAppContext(), BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setAction(actionNormalDefault);

        Bundle data = new Bundle();
        data.putSerializable("book", b);
        // book_id is put only when the book is non-null; the "book" extra is always present, even
        // as null.
        if (b != null) {
            data.putSerializable("book_id", b.getBookID());
        }
        intent.putExtras(data);
        return intent;
    }

  /**
   * Unlike buildIntent, a null context is not handled here and no book_id extra is added.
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

  private final static String actionNormalDefault="ACTION_NORMAL_DEFAULT";
  private final static String actionOpenIn="ACTION_OPEN_IN";

  /**
   * Carries only a book id and no "book" extra, so onCreate sees a null book and passes it to
   * validateBook.
   */
  public static Intent buildIntentById(Context context,String bookId) {

        Intent intent = new Intent(context, BookReadingActivityNew.class);

      intent.setAction(actionNormalDefault);

      Bundle data = new Bundle();
        data.putSerializable("book_id", bookId);
        intent.putExtras(data);
        return intent;
    }


  @InjectView(R.id.layout_reader_progress_chapter_pre)
  View chapterPreView;
  @InjectView(R.id.layout_reader_progress_chapter_next)
  View chapterNextView;
  @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;
  @InjectView(R.id.layout_reader_progress_show_index)
  TextView progressIndexText;
  @InjectView(R.id.layout_reader_progress_chapter_layout)
  View chapterLayout;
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

    private volatile int awardUserTotal=0;

    ViewGroup shareContainer;

    ImageView bookLogoView;
    ImageView bookImage;
    SharePreTextView sharePreText;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    Bitmap shareBitmap;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    /**
     * Shared by all instances and guarded by buyHistoryLock; volatile so that a replaced map is
     * visible across threads.
     */
    private static volatile HashMap<String,String> buyHistory=null;
  private static final Object buyHistoryLock=new Object();

  @InjectView(R.id.act_book_reading_rd_close)
  View rdCloseView;
  @InjectView(R.id.layout_reader_advert_content_iv)
  ImageView advertImage;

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
    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;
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
    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;
    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareLayoutRadioGroup;
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgRadioGroup;
    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;
    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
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
    @InjectView(R.id.layout_reader_bottom_menu_options)
    View bottomMenuOptionsView;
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

    private AtomicBoolean loadingFlag=new AtomicBoolean(false);

    private ReadRecord readRecord=null;

  private int currentIndex=0;

  private Animator dayAnimator;
  private Animator nightAnimator;

  private volatile PageInfo currentPage=null;

    /**
     * Two minutes in milliseconds: 120 × 1000 = 120000.
     */
    private long autoHideDelayMs=120*1000;

    private final AtomicLong lastActivityTime=new AtomicLong(0);

    private boolean initialized=false;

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

  com.pelverix.activity.ShareHelper readerHelper =null;

    private final AtomicLong readTimeCounter=new AtomicLong(0);

    /**
     * -1 means no chapter has been recorded yet; valid chapter indexes start at 0.
     */
    private final AtomicInteger lastChapterIndex=new AtomicInteger(-1);

    private final AtomicLong lastFlipTime=new AtomicLong();

    private volatile int flipCount=0;

    private final AtomicLong lastSaveTime=new AtomicLong();

    int currentProgress=0;

    private boolean ttsSpeaking=false;

  private final int msgRetry=-2;

  private final int msgClose=-3;

    private volatile String currentChapterId=null;

    /**
     * -1 means no page is being read aloud.
     */
    private volatile int ttsPageIndex=-1;

    private volatile TTSHelper ttsHelper=null;

    private TtsSynthesizerListener ttsListener=null;

    private volatile PageInfo ttsPage=null;

    private volatile BookDBStatus bookDbStatus=BookDBStatus.unknow;

    private volatile List<OnLineChapterInfo> onlineChapters=null;

    ScheduledExecutorService scheduler=null;

    ScheduledFuture scheduledTask=null;

    private volatile AtomicLong bannerShowTime=new AtomicLong(0);

    SparseArray<TextView> speakerViews=new SparseArray<>();

    private volatile String ttsText=null;

    private volatile boolean menuAnimating=false;

    private String selectedText=null;

  private class BatteryReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
              Bundle bundle = intent.getExtras();
              // The battery level is passed to the view unscaled; the broadcast's "scale" extra is
              // not read.
              int current = bundle.getInt("level");

              batteryView.setPower(current);

          }
      }
  }

    static final String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final AtomicBoolean advertEnabled=new AtomicBoolean(false);

    String shareText=null;

    private Bitmap recycledBitmap=null;

    private String shareImagePath=null;

    private final AtomicBoolean bannerLoaded=new AtomicBoolean(false);

    private final AtomicReference<RecDiscount> recDiscount=new AtomicReference<>();

    private final Map<String,String> intervalInfo=new HashMap<>();

    private final int msgAdvert=-4;

    private int lastDisplayIndex=0;

    private final AtomicBoolean chapterLoading=new AtomicBoolean(false);

    private final AtomicBoolean lastChapterFinished=new AtomicBoolean(false);

    private final AtomicInteger pageCounter=new AtomicInteger(0);

    private final AtomicInteger chapterCounter=new AtomicInteger(0);

    private boolean advertRequesting=false;

}
