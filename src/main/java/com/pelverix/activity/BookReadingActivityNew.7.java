package com.pelverix.activity;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ProgressDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.task.BatchDownloadAllTask;
import com.pelverix.task.BookExistsCheckTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.task.online.LoadBuyHistoryTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.StatUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.qq.e.ads.banner.BannerView;

import app.api.BookApi;
import service.ServiceLocator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ReaderEventListener, ReaderStateListener {

    static final String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @InjectView(R.id.layout_reader_bottom_vip_advert_first)
    ImageView vipAdvertFirstView;

    SearchResultAdapter readerAdapter = null;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;//阅读视图

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;
    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;
    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMore;
    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;
    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @Inject
    ProgressDao database;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;
    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionDao;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selectionStartImage;
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    private volatile TTSHelper ttsHelper;

    //把搜索结果逐条加入列表
    public static class SearchResultHandler extends Handler {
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

    private void simulateEdgeTap(final boolean left) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long eventTime = SystemClock.uptimeMillis();

                int x1 = 1;
                int y1 = 1;

                if (left) {
                    x1 = SupperApplication.getScreenWidth() - 1;
                    y1 = SupperApplication.getScreenHeight() - 1;
                }

                MotionEvent p1 = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x1, y1, 0);
                MotionEvent p2 = MotionEvent.obtain(eventTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0);

                readerView.onTouchEvent(p1);
                readerView.onTouchEvent(p2);

                p1.recycle();
                p2.recycle();
            }
        });
    }

    private void simulateCenterTap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long eventTime = SystemClock.uptimeMillis();

                    int x1 = SupperApplication.getScreenWidth() / 2;
                    int y1 = SupperApplication.getScreenHeight() / 2;

                    MotionEvent p1 = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x1, y1, 0);
                    MotionEvent p2 = MotionEvent.obtain(eventTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0);

                    readerView.onTouchEvent(p1);
                    readerView.onTouchEvent(p2);

                    p1.recycle();
                    p2.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleBottomMenu();
            return true;
        }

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

    @Override
    public void onAddNote(String highLightContent, PageInfoPositionRecord pageInfoRecord) {
        pageInfoRecord.setActionType(1);
        pageInfoRecord.setCreateTime(System.currentTimeMillis());
        pageInfoRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoRecord);
        Intent intent = BookNoteAddActivity.createIntent(this, pageInfoRecord);
        startActivityForResult(intent, 11);
    }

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
        record.setOpState(0);
        record.setLastModifyTime(System.currentTimeMillis());
    }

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

    @Override
    public void onShareClick(String shareText) {
        this.shareText = shareText;
        LogUtil.e(tag, "onShareClick(),text=" + shareText);
        if (StringUtil.isEmpty(detailHtml)) {
            loadBookDetail();
        } else {
            showShareView(banShiRadioGroup.getCheckedRadioButtonId());
        }
    }

    private void clearShareView() {
        if (bookImage != null) {
            bookImage.setImageDrawable(null);
        }
        if (shareScrollView.getChildCount() > 0) {
            shareScrollView.removeAllViews();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        shareRootLayout.setVisibility(View.GONE);
    }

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


    Bitmap shareBitmap;

    ImageView bookImage;
    boolean isReady;

    BannerView bannerView;

    int currentIndex;

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    private static volatile ReaderStyle readerStyle = null;
    private static List<ChapterInfo> chapterList = null;

    private volatile BookDBStatus bookDbStatus;

    //待下载的在线书籍章节
    private volatile List<OnLineChapterInfo> onlineChapters;

    String shareText;

    private String detailHtml;

    private void showReadingMenu() {
        dismissMenus();
        View root = inflater.inflate(R.layout.popup_book_reading_menu, null);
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
        if (menuPopup != null) dismissMenuPopup();
        menuPopup = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookReadingActivityNew.this.dismissMenuPopup();
            }
        });
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        menuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int left = SupperApplication.getScreenWidth() - width;
        menuPopup.showAsDropDown(bottomMenuTopLayout, left, 0);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BookReadingActivityNew.this.onMenuPopupDismiss();
            }
        });
        ServiceLocator.getInstance().apply(root);
    }

    //加载在线书籍的购买记录
    private void loadBuyHistory() {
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
                        BookReadingActivityNew.this.setBuyButtonVisible2(false, "loadBuyHistoryByBookId()");
                    }
                }
            }


        }.execute();
    }

    private static volatile HashMap<String, String> buyHistory = null;
    private static final Object buyHistoryLock = new Object();

    //设置购买记录
    public static void setBuyHistory(HashMap<String, String> orderList) {
        if (orderList == null) return;
        synchronized (buyHistoryLock) {
            buyHistory = orderList;
        }
    }

    //获取购买记录
    public static HashMap<String, String> getBuyHistory() {
        synchronized (buyHistoryLock) {
            if (buyHistory == null) {
                buyHistory = new HashMap<String, String>();
            }
            return buyHistory;
        }
    }

    //根据章节Id判断是否被购买过
    public static boolean isBoughtChapter(String chapterId) {
        if (StringUtil.isEmpty(chapterId)) return false;
        if (getBuyHistory() == null) return false;
        return getBuyHistory().containsKey(chapterId);
    }

    public static void markBought(String chapterId) {
        getBuyHistory().put(chapterId, "");
    }

    //清除购买记录
    public static void clearBuyHistory() {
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
                if (boughtIds == null || boughtIds.size() == 0) {
                    BookApi bookApi = new BookApi();
                    try {
                        boughtIds = bookApi.getBoughtChapterIds(getBookId(), account.name, 0);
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
                    BookReadingActivityNew.this.jumpToRecord(record, false);
                }
                BookReadingActivityNew.this.refreshUserInfo(userID);
                ToastUtil.show(SupperApplication.getInstance(), "购买成功!");
                BookReadingActivityNew.this.setBuyButtonVisible2(false, "BatchDownloadAllTask()");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof GoldCoinTooLittleException) {
                    BookReadingActivityNew.this.showGoldCoinTooLittleDialog();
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
}
