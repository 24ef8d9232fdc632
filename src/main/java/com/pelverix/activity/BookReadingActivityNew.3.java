package com.pelverix.activity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.FontThemeHelper;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.BookTaskQueue;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.EyeModeUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

/**
 * Reading screen that keeps one open book; extends R2cActivity and is the listener for its own
 * views, the reader view, the seek bars and the radio groups.
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ReaderEventListener, ReaderStateListener
{
    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    private class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))
            {
                Bundle extras = intent.getExtras();
                // level is read without checking extras for null; ACTION_BATTERY_CHANGED
                // broadcasts are expected to carry it.
                int level = extras.getInt("level");//剩余电量
                batteryView.setPower(level);
            }
        }
    }

    /**
     * Static, so the style is shared by every instance and outlives the activity until onDestroy
     * resets it.
     */
    private volatile static ReaderStyle readerStyle = null;

    /**
     * Static chapter list. onDestroy clears its contents but keeps the list itself.
     */
    private static List<ChapterInfo> chapterList = null;

    @InjectView(com.pelverix.R.id.layout_reader_progress_show_index)
    TextView progressIndexText;

    @InjectView(com.pelverix.R.id.layout_reader_progress_seekbar_day)
    SeekBar progressDaySeekBar;

    @InjectView(com.pelverix.R.id.layout_reader_progress_seekbar_night)
    SeekBar progressNightSeekBar;

    @InjectView(com.pelverix.R.id.act_book_reading_top_panel)
    View topPanel;

    ImageView bookImage;

    Bitmap shareBitmap;

    @InjectView(com.pelverix.R.id.act_book_reading_gdt_banner_group)
    RelativeLayout bannerGroup;

    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_60)
    RadioButton ttsTime60Radio;

    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_90)
    RadioButton ttsTime90Radio;

    @InjectView(com.pelverix.R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup shareStyleRadioGroup;

    @InjectView(com.pelverix.R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(com.pelverix.R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar loadingProgress;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar loadingProgressNight;

    @InjectView(com.pelverix.R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(com.pelverix.R.id.act_read_sel_end_iv)
    ImageView selEndImage;

    @InjectView(com.pelverix.R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(com.pelverix.R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(com.pelverix.R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceText;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusText;

    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(com.pelverix.R.id.layout_reader_style_more_setting)
    TextView moreSettingText;

    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    private BatteryReceiver batteryReceiver = null;

    SearchResultAdapter readerAdapter = null;

    private volatile int bookShelfNotified = 0;

    private AtomicBoolean loadingFlag;

    private volatile PageInfo currentPage;

    private boolean initialized;

    private int awardUserTotal;

    com.pelverix.activity.ReaderAssistant readerHelper;

    private final AtomicLong lastReadTickTime;

    ScheduledExecutorService scheduler;

    SparseArray<TextView> cachedTextViews;

    private Bitmap recycledBitmap;

    /**
     * The background under the loading view follows the mode: a fixed translucent color at night,
     * otherwise the current theme's image resource if it has one, or else its color. Errors are
     * only logged.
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
                    // With no reader style, the theme is not known yet, so the background is left
                    // as it is.
                    if (readerStyle != null)
                    {
                        FontTheme theme = FontThemeHelper.getTheme(getReaderStyle().getThemeId());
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

    @Override
    protected void onDestroy()
    {
        // Teardown order: ads and read time, then bitmaps, listeners, helpers and the receiver,
        // then the reader view, then super. Statics are cleared after that, because chapterList
        // and readerStyle outlive the instance.
        destroyBannerAd();
        saveReadTime(1);
        reportBannerStats(-1);
        if (recycledBitmap != null && !recycledBitmap.isRecycled())
        {
            recycledBitmap.recycle();
        }
        if (bookImage != null)
        {
            bookImage.setImageDrawable(null);
        }
        if (shareBitmap != null && !shareBitmap.isRecycled())
        {
            shareBitmap.recycle();
        }
        // The global view is detached before the listeners are cleared.
        support.ServiceLocator.getInstance().detach(getGlobalView());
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
            // readerHelper.release sits inside the try, so a failure earlier in this block skips
            // it. The failure is only logged.
            readerHelper.release();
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
            // currentPage is cleared only when its bitmap was recycled here. Otherwise it keeps
            // its reference.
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

        // An activity started by opening a file from outside shows the guide screen after it
        // closes, except in debug builds.
        if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction()) && !SupperApplication.isDebugMode())
        {
            startActivity(GuideActivity.createIntent(getApplicationContext()));
        }
        if (chapterList != null)
        {
            chapterList.clear();
        }
        // readerStyle is static and volatile, so clearing it here affects any other instance that
        // reads it.
        readerStyle = null;
        stopTimer(true);
        if (topPanel != null)
        {
            UserManager.saveMenuAlpha(topPanel.getAlpha());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        final Book book = getCurBook();
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A result of 41394 with OK means VIP was bought. The source code is "2" by default and
        // "3" when buying the whole book. A book whose own source is "65" keeps that value.
        if (requestCode == 41394 && resultCode == Activity.RESULT_OK)
        {
            try
            {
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

                // getBook() is called again here without a null check. A null value throws, the
                // exception is caught above, and refreshOnlineBook still runs.
                SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), fromSource));


            } catch (Exception e)
            {
                e.printStackTrace();
            }
            refreshOnlineBook();
        } else
        {
            if (requestCode == 114 && data != null)
            {
                ReglexUtil.SearchResult sr = (ReglexUtil.SearchResult) data.getSerializableExtra("search_result");
                if (sr == null)
                {
                    return;
                }
                // This reopens the book at the search hit's chapter and character start.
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
                        setChapterHelper(ch);
                    }

                    @Override
                    protected void onFinally() throws RuntimeException
                    {
                        setLoadingVisible(false, "onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException
                    {
                        if (!handleException(e, 1))
                        {
                            super.onException(e);
                        }
                    }
                }.execute();
            }
            // The page code is reset for every result other than 41394, including the search case
            // above.
            resetPageCode();
            if (requestCode == 112)
            {
                if (daySeekBar != null && daySeekBar.getVisibility() == View.VISIBLE)
                {
                    // Brightness is never set below 5, so a progress value near 0 cannot black out
                    // the screen.
                    setScreenBrightness(Math.max(daySeekBar.getProgress(), 5));
                }
                if (styleNightSeekBar != null && styleNightSeekBar.getVisibility() == View.VISIBLE)
                {
                    setScreenBrightness(Math.max(styleNightSeekBar.getProgress(), 5));
                }
            } else if (requestCode == 12)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    int chapterIndex = data.getIntExtra("start_chapter_id_index", 0);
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
                    // book is used here without a null check, so an OK result for request 12
                    // assumes a book is loaded.
                    readRecord.setBookID(book.getBookID());
                    // When a previous position exists, the same chapter is left unchanged. An
                    // earlier chapter opens at its last page. A later chapter opens at its first
                    // page.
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
                    refreshReaderView(false);
                } else
                {
                    if (readerView != null && readerView.getHelper() != null)
                    {
                        // When request 12 is cancelled for a book bought as a whole, the activity
                        // closes if the next chapter costs coins. The index check keeps index+1
                        // inside chapterList.
                        if (book != null && book.isNeedBuyAll())
                        {
                            try
                            {
                                ReadRecord rr = readerView.getCurrentReaderRecord();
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
                        // With no reader helper there is nothing to show, so a cancelled request
                        // 12 closes the activity.
                        finish();
                    }
                }
            } else if (requestCode != 13)
            {
                if (resultCode == Activity.RESULT_OK)
                {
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
                                        setChapterHelper(ch);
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
                            final PageInfoPositionRecord record = (PageInfoPositionRecord) data.getSerializableExtra("data");
                            if (record != null)
                            {
                                // The current record is reused so its other fields are kept, and
                                // only the position is overwritten with the note's start.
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
                        // The jump position is stored statically on ChapterHelper, and the reload
                        // then picks it up.
                        ChapterHelper.setJumpPosition((PageInfoPositionRecord) data.getSerializableExtra("data"));
                        reloadCurrentPage(false);
                    } else if (requestCode == 110)
                    {
                        // Before API 23 there is no runtime WRITE_SETTINGS or overlay permission,
                        // so these results are ignored there.
                        if (Build.VERSION.SDK_INT >= 23)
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
                        if (Build.VERSION.SDK_INT >= 23)
                        {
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

    private void openChapter(int chapterIndex) {
        if (chapterIndex >= 0)
        {
            Book book = getCurBook();
            ReadRecord readRecord = new ReadRecord();
            readRecord.setBookID(book.getBookID());
            readRecord.setChapterIndex(chapterIndex);
            readRecord.setShowableIndex(0);
            readRecord.setIndexOfShowable(0);

            // An index outside chapterList, or an empty or null chapterList, makes the call do
            // nothing.
            if (chapterList == null || chapterList.size() == 0 || chapterIndex >= chapterList.size())
            {
                return;
            }

            // A paid online chapter without free access, VIP time, a cache entry or an available
            // ChapterCache status goes to single-chapter purchase. Every other case opens the
            // chapter directly.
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

                        // chapterList cannot be null at this point because of the check above, so
                        // this fallback never runs from this path.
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
                                // A chapter that is already cached can be read even if it costs
                                // coins.
                                boolean canUse = isChapterCached(olci);
                                if (!canUse)
                                {
                                    // 收费章节不可直接阅读时转到单章购买
                                    if (ChapterCache.checkStatus(olci, book, (float) R2aActivity.calcPayInfo(olci, olci.getCoin(), book).getPayNum()) != ChapterCache.STATUS_AVAILABLE)
                                    {
                                        buyTTSChapter = true;
                                    }
                                }
                            }
                        }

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
        // The initialized flag is a re-entry guard, so only one BookOpenInitTask runs at a time. A
        // call made while a task is running is dropped without notice, not queued. onFinally
        // always clears the flag, whether the open succeeded or failed.
        if (!initialized)
        {
            Book book = getCurBook();
            // The flag is set before prepareOpen and before the task starts, so a nested openBook
            // call made from inside prepareOpen returns at once.
            initialized = true;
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

                protected void applyChapter(ChapterHelper ch) throws Exception
                {
                    // On the first load the book loaded by the task replaces the current one, and
                    // the award total is copied from it. Later loads keep the existing book.
                    if (isFirstLoad())
                    {
                        Book book = getLoadedBook();
                        updateCurBook(book, "BookOpenInitTask()");
                        AwardInfo awardInfo = getAwardInfo();
                        if (awardInfo != null)
                        {
                            awardUserTotal = awardInfo.getAwardUserTotal();
                        }
                    }
                    ReadRecord readRecord = getReadRecord();
                    // A record at showable index 0 and offset 0 is the start of a chapter, so both
                    // progress bars go back to 0.
                    if (readRecord != null && readRecord.getShowableIndex() == 0 && readRecord.getIndexOfShowable() == 0)
                    {
                        progressDaySeekBar.setProgress(0);
                        progressNightSeekBar.setProgress(0);
                    }
                    if (isFirstLoad())
                    {
                        showFreeToast();
                    }
                    setChapterHelper(ch);
                    // While loadingFlag is set, speech has to restart on the new chapter helper.
                    // This is why it runs after setChapterHelper.
                    if (loadingFlag.get())
                    {
                        restartTts();
                    }
                    Book book = getCurBook();
                    // The shelf is told only once per activity, and only for EPUB books.
                    // bookShelfNotified changes from 0 to 1 here and never goes back.
                    if (bookShelfNotified == 0 && book != null && book.getBookType() == Book.BookType.EPUB)
                    {
                        int bookIndex = getIntent().getIntExtra("book_index", -1);
                        BookShelfFragment.onBookOpened(book.getBookID(), BookReadingActivityNew.this, bookIndex);
                        bookShelfNotified = 1;
                    }
                    // Read-time counting starts again from the moment the content is shown, so the
                    // time spent loading is not counted.
                    lastReadTickTime.set(System.currentTimeMillis());
                }

                @Override
                protected void onException(Exception e) throws RuntimeException
                {
                    boolean isNetworkErr = false;

                    Book book = getCurBook();

                    // Only a failed first load of an online book is checked for network causes.
                    // There is no cached content to fall back on in that case, so the dialog
                    // closes the activity.
                    if (isFirstLoad() && book.getBookType() == Book.BookType.ONLINE)
                    {
                        // Network errors include the device being offline and the listed socket
                        // and connect exceptions. Any other exception goes to handleException
                        // first.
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
                        if (!handleException(e, 1))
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
                    initialized = false;
                    if (isFirstLoad())
                    {
                        checkDbStatus(getCurBook());
                    }

                    // If the menu has no chapters yet, it is filled from the static chapterList,
                    // or else from the helper the task produced.
                    if (menuChapters == null || menuChapters.size() == 0)
                    {
                        if (chapterList != null && chapterList.size() > 0)
                        {
                            applyChapters(chapterList);
                        } else
                        {
                            if (getResultHelper() != null && getResultHelper().getChapterInfos() != null)
                            {
                                applyChapters(getResultHelper().getChapterInfos());
                            }
                        }
                    }
                    if (isFirstLoad())
                    {
                        // On a first load where needKeepLoading is true, the spinner stays on
                        // screen. A timeout message is posted after 50 s (50000 ms) so the spinner
                        // cannot stay forever.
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
                    setupFontThemeGrid();
                    loadChapterComments(true);
                    loadRecDiscount();
                }
            }.execute();
        }
    }
}
