package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ProgressDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.OnLineChapterInfo;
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
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

/**
 * 用于显示的新版本阅读界面
 */

@SuppressWarnings("all")
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ReaderCallback, ReaderEventListener, ReaderStateListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    private static volatile ReaderStyle readerStyle = null;

    @Inject
    ReadRecordDao bookDao;

    @Inject
    ProgressDao database;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv)
    ImageView gdtBannerCloseView;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView nextPageButton;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePrevView;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPause;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;


    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selectionStartImage;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMore;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView titleView;

    JXTitle2 jxTitle;

    private int pageLoadCount = 0;

    private final AtomicLong lastActivityTime;

    private AtomicBoolean loadingFlag;

    /**
     * 当前显示页的信息
     */
    private volatile PageInfo currentPage;

    private long autoHideDelayMs;


    private ReadRecord lastReadRecord;

    private final static int PAGE_RESULT = 12;

    private static int lastActivityCode = -100;

    private final AtomicLong lastDownloadTime;

    private boolean clockRunning;

    private volatile int pageCounter2;


    private volatile TTSHelper ttsHelper;

    private volatile PageInfo lastPage;

    ScheduledExecutorService scheduledExecutor;

    ScheduledFuture scheduledFuture;

    private void openBook(ReadRecord record) {
        Book book = getCurBook();
        // Prefixing an empty string turns a null title into the text "null" instead of throwing;
        // the line breaks are removed so the title fits on one line.
        String title = ("" + book.getBookTitle()).trim();
        title = title.replace("\r", "");
        title = title.replace("\n", "");
        titleView.setText(title);
        book.setBookTitle(title);
        if (book.getBookType() == Book.BookType.ONLINE) {
            if (book.notBatchBuy()) {
                setBuyButtonVisible2(false, "book.hasFree()||book.hasDiscount()");
            } else {
                setBuyButtonVisible2(true, "ABCD");
            }
            updateBuyIcon();
            loadBuyHistory();
        } else if (book.getBookType() == Book.BookType.EPUB && book.getBookScore() > 0) {
            VipInfo vipInfo = UserManager.getVipInfo();
            if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                setBuyButtonVisible2(false, "vipUser read vipBook");
            } else
                checkIsBought(book.getBookID());
        } else if (book.getBookType() != Book.BookType.ONLINE && book.getBookScore() == 0) {
            setBuyButtonVisible2(false, "book.getBookScore() == 0");
        }
        boolean hasComment = book != null && book.isDownloadBook();
        if (hasComment) {
            bottomMenuComments.setVisibility(View.VISIBLE);
        } else {
            bottomMenuComments.setVisibility(View.GONE);
        }
        if (book != null && book.isImportedBook()) {
            setBuyButtonVisible2(false, "book.isImportedBook2()");
        }
        // The buy-button state must be settled before the reader opens the record, and
        // text-to-speech is paused afterwards so a newly opened book does not keep speaking the
        // old one.
        openBook(record, true);
        pauseTts();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean handleError(Throwable t) {
        return this.handleException(t, 0);
    }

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
            // The handler holds the adapter only weakly, so messages that arrive after the adapter
            // is collected, or when none was given, are dropped.
            if (adapterRef == null || adapterRef.get() == null) return;
            SearchResultAdapter adapter = adapterRef.get();
            if (msg.what == 1380095568) {
                adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Returns true when the throwable has been consumed here, including null; direction is passed
     * on to the single-purchase flow.
     */
    private boolean handleException(Throwable t, final int direction) {
        boolean result = true;
        if (t == null) {
            result = true;
        } else {
            Book book = getCurBook();
            LogUtil.e(tag, "procressException:", t);
            if (t instanceof EpubNeedBuyException) {
                Bundle bundle = new Bundle();
                bundle.putInt("chapter_index", ((EpubNeedBuyException) t).getChapterIndex());
                postRunOnUi(new UITask(this, bundle) {
                    @Override
                    public void run() {
                        updateBuyInfo2(book);
                        // Setting lastActivityTime to 1 marks that a purchase prompt has been
                        // shown for an EPUB chapter.
                        lastActivityTime.set(1);
                    }
                });
                result = true;
            } else {
                String className = t.getClass().getSimpleName();
                t.printStackTrace();
                // The main-thread network error is matched by its simple class name as well as by
                // the custom type, and both reopen the current record without the first-open flag.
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
                                // The single-purchase screen opens only when no download time is
                                // recorded or the last one is more than 5000 ms old, so repeated
                                // failures within five seconds do not stack purchase screens.
                                if (lastDownloadTime.get() <= 0 || (System.currentTimeMillis() - lastDownloadTime.get() > 5000)) {
                                    OnLineChapterInfo onLineChapterInfo = (OnLineChapterInfo) getData();
                                    gotoSingleBuy(getContext(), onLineChapterInfo, direction, true, BookReadingActivityNew.class.getName());
                                }
                            }
                        });
                        result = true;
                    }
                } else {
                    // Network failures are reported as handled and shown as a toast only in debug
                    // mode; other errors outside debug mode return false so the caller can deal
                    // with them.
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
                                    // The debug error dialog is skipped when the activity is
                                    // finishing or destroyed, because showing a dialog on a dead
                                    // window would fail.
                                    if (!isFinishing() && !destroyed)
                                        SupperActivity.showSingleButtonDialog(BookReadingActivityNew.this, "error", ExceptionUtil.getStackTrace((Exception) getData()), "ok", null, null);
                                }
                            });
                            result = true;
                        } else {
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
        // A book that must be bought as a whole, with a chapter that costs coins, only refreshes
        // the purchase info here and never opens the single-chapter screen.
        if (book.isNeedBuyAll() && info != null && info.getCoin() > 0) {
            updateBuyInfo2(book);
            return;
        }
        if (closeFirst) {
            closeReader();
        }

        // lastActivityCode is static, so once the single-purchase screen has been started with
        // PAGE_RESULT, no other reader instance opens it again until resetPageCode puts the code
        // back to -100.
        if (lastActivityCode != PAGE_RESULT) {
            PageInfo pi = this.readerView.getDisplayPageInfo();
            if (pi != null) {
                ReadRecord record = readerView.getHelper().getReadRecord();
                // Paging forward (direction 1) always continues to the purchase screen; otherwise
                // it continues only when the reader sits at showable index 0, offset 0, or when
                // the previous page was not full.
                boolean proceed = direction == 1;
                boolean useLast = false;
                if (!proceed) {
                    // A null read record never counts as being at the start of the book.
                    useLast = (record == null ? false : (record.getShowableIndex() == 0 && record.getIndexOfShowable() == 0));
                    proceed = currentPage == null ? false : !currentPage.isFull();
                }
                // currentPage is replaced with the displayed page before the early return, so the
                // next call compares against this page.
                currentPage = pi;
                if (!(proceed || useLast)) {
                    return;
                }
            } else {
                LogUtil.e(tag, "pi is null");
            }
            Intent intent = SignleBuyActivity.createIntent(context, book, info);
            intent.putExtra("from_class", from);
            startActivityForResult(intent, PAGE_RESULT);
            // currentPage is cleared after the purchase screen is launched so the fullness check
            // starts fresh when the reader returns.
            currentPage = null;
            lastActivityCode = PAGE_RESULT;
            speakNeedBuyTips("gotoSignleBuyActivity()");
        }
    }

    /**
     * 重置跳转到单本购买界面的PAGE CODE
     */
    private static void resetPageCode() {
        BookReadingActivityNew.lastActivityCode = -100;
    }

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

    private final AtomicBoolean advertEnabled;

    private StatRecord createPageRecord(StatActionType statActionType, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.yu_du.name());
        record.setParentPage(getPageText());
        Map<String, Object> params = getPageParams();
        // Only page records get the advert status; the page params from getPageParams are
        // otherwise sent as a map rather than as JSON.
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

    private Map<String, Object> getPageParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        Book book = getCurBook();
        if (book != null) {
            String bookId = book.getBookID();
            // Imported books have no server id, so their title is used as book_id and import is
            // marked as 1.
            if (book.isImportedBook()) {
                bookId = book.getBookTitle();
                params.put("import", "1");
            }
            params.put("book_id", bookId);
        }
        params.put("page_name", "阅读页");
        return params;
    }

    private void validateBook(Book tmp, int state) {
        String bookId = this.getIntent().getStringExtra("book_id");
        if (StringUtil.isEmpty(bookId) && tmp != null) {
            bookId = tmp.getBookID();
        }
        // The id of a passed book always overrides the intent extra.
        if (tmp != null && StringUtil.isNotEmpty(tmp.getBookID())) {
            bookId = tmp.getBookID();
        }
        // When state is 2 and the incoming id matches the current book, nothing reloads; otherwise
        // the database status, buy history and reader content are reset before loading.
        if (!StringUtil.isEmpty(bookId)) {
            if (state == 2) {
                Book book = this.getCurBook();
                if (book != null && bookId.equalsIgnoreCase(book.getBookID())) {
                    return;
                }
                this.resetDbStatus();
                this.clearBuyHistory();
                if (this.readerView != null)
                    this.readerView.changeToNewBook();
                if (tmp != null) {
                    this.setCurBook2(tmp, "checkBookIsValid()");
                }
            }
            new LoadBookByIdTask(BookReadingActivityNew.this, bookId, tmp) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onBookLoaded((Book) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    BookReadingActivityNew.this.showProgressDialog("");
                }

                protected void onBookLoaded(Book book) throws Exception {
                    super.onSuccess(book);
                    if (book != null) {
                        BookReadingActivityNew.this.setCurBook2(book, "LoadBookByIdTask()");
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookReadingActivityNew.this.closeProgressDialog();
                    // Without a loaded book the activity finishes, because there is nothing to
                    // open.
                    if (BookReadingActivityNew.this.getCurBook() != null) {
                        BookReadingActivityNew.this.openBookRecord();
                    } else {
                        BookReadingActivityNew.this.finish();
                    }
                }
            }.execute();
        }
    }

    private void openBookRecord() {
        Book curBook = this.getCurBook();
        if (curBook != null) {
            AddDGTask.submit(curBook.getBookID(), ACTION_TYPE.Read, curBook.getRequestId());
            if (curBook.isImportedBook()) {
                this.openBook((ReadRecord) null);
            } else {
                boolean needListUpdate = BookShelfFragment.needUpdateChapterList(curBook);
                boolean needChapterUpdate = BookShelfFragment.needRunChapterUpdate(curBook);
                // When both updates are needed, the chapter update runs first and the list update
                // follows in its onFinally, which then reopens the book; each branch ends with
                // openBook.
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
                                    openBook((ReadRecord) null);
                                    BookShelfFragment.refreshShelf();
                                }
                            }.execute();
                        }
                    }
                } else {
                    this.openBook((ReadRecord) null);
                }
            }
        }
    }

    private void resetReaderState() {
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper = null;
        }
        if (readerView != null) {
            readerView.resetSelectView();
        }
        // Clearing loadingFlag makes speakNeedBuyTips do nothing until it is set again.
        loadingFlag.set(false);
    }

    private void speakNeedBuyTips(String from) {
        LogUtil.e(tag, "readCurChapterNeedBuyTips(),from=" + from + ",ab.get()=" + loadingFlag.get() + ",ttsHelper is null = " + (ttsHelper == null));
        // The purchase tip is spoken only while loading is flagged and a TTS helper exists; when
        // speech finishes the helper is stopped and released.
        if (!loadingFlag.get()) return;
        if (ttsHelper == null) return;
        ttsHelper.speak("本章需要购买");
        ttsHelper.setSynthesizerListener(new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                resetReaderState();
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });

    }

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
                openBook((ReadRecord) null);
                BookShelfFragment.refreshShelf();
            }
        }.execute();

    }

    /**
     * Removing any pending -2 message before posting a new one keeps a single auto-hide timer
     * alive, so repeated calls restart the countdown instead of stacking messages.
     */
    private void resetScreenTimer() {
        this.removeMessage(-2);
        // The auto-hide delay is capped at 120000 ms (two minutes), so a stored ten-minute screen
        // time still fires the -2 message after two minutes.
        this.sendEmptyMessageDelayed(-2, Math.min(autoHideDelayMs, 120000));
    }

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
        this.removeMessage(-2);
        this.readerView.onResume();
        this.clockRunning = true;
        this.pageCounter2 = 0;
        // pageLoadCount is filled with the status bar height only while it is zero or negative, so
        // later resumes keep the first measured value.
        if (this.pageLoadCount <= 0) {
            this.pageLoadCount = ScreenUtil.getStatusBarHeight(this);
        }
        this.sendEmptyMessage(SettingService.MSG_APPLY_SETTINGS);
        // When the page saved by the reader differs from the record captured in onPause, the
        // reader is moved to the saved position record and reloaded before playback resumes;
        // lastPage is then cleared so this happens only once per saved page.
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
        // The stored screen-open time is clamped to 2..10 minutes and converted to milliseconds;
        // for example 15 becomes 10, giving 600000 ms, and 1 becomes 2, giving 120000 ms.
        long openScreenTimeout = 0;
        if (readerStyle != null) {
            int openScreenTime = readerStyle.getScreenOpenTime();
            if (openScreenTime > 10) openScreenTime = 10;
            if (openScreenTime < 2) openScreenTime = 2;
            openScreenTimeout = openScreenTime * 60 * 1000;
        }
        // A zero timeout means no reader style was loaded, and the default is two minutes (120000
        // ms), the same value the timer cap allows.
        autoHideDelayMs = (openScreenTimeout == 0) ? 2 * 60 * 1000 : openScreenTimeout;
        try {
            this.resetScreenTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        User user = UserManager.getUser();
        if (user != null) {
            Book book = this.getCurBook();
            // The user id is applied only when no book is loaded or the book is not imported.
            if (book == null || !book.isImportedBook()) {
                this.setUserId(user.getUserID());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.readerView.onPause();
        this.clockRunning = false;
        // The record is cloned in onPause so onResume can compare it with the page the reader
        // later shows without the reader changing it in between.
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
        // Exceptions while saving are only printed, so a failed save never interrupts onPause.
        if (this.readerView.getHelper() != null) {
            try {
                Book book = this.getCurBook();
                if (this.readerView.getCurrentReaderRecord() != null) {
                    ReadRecord curRs = this.readerView.getCurrentReaderRecord();
                    ReadRecordHelper.save(book.getBookID(), curRs);
                    this.bookDao.save(curRs);
                    // book_index is -1 when the intent does not carry it.
                    int currentBookIndex = this.getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.updateReadPosition(book.getBookID(), currentBookIndex, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveReaderStyle(boolean saveOnDB) {
        if (readerStyle != null) {
            // saveOnDB chooses between the database and the settings service; onPause always uses
            // the database.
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
}
