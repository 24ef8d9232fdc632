package com.pelverix.activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import android.widget.Toast;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.Book;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddNoteTask;
import com.pelverix.task.ReadRecordHelper;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.BatteryView;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
                                                                   AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
                                                                   android.widget.SeekBar.OnSeekBarChangeListener,
                                                                   ReaderCallback,
                                                                   ReaderEventListener, ReaderStateListener {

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

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;

    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView currentTimeView;

    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressView;// 全局进度，白天/夜间 共用

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightImageView;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    Bitmap shareBitmap;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertImage;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    @InjectView(R.id.act_book_reading_rd_close)
    View rdCloseView;

    JXTitle2 jxTitle;

    @InjectView(R.id.act_book_reading_bottom_info)
    LinearLayout bottomInfoLayout;

    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.act_book_reading_gdt_banner_close_iv)
    ImageView gdtBannerCloseView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar ttsDaySeekBar;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;// 阅读界面

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;// 夜间进度条
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;// 文字选择画布

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    // 字体，界面样式
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;// 根节点

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;// 白天主题下的调节条

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;// 夜间主题下的调节条

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;// 主题网格

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;// 更多设置文本框

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView titleView;

    private AtomicBoolean loadingFlag;// 播放线程运行标志

    static final int REQUEST_CODE_READING = 34;

    // 不为-1时，直接作为本章进度显示，用后重置为-1
    private final AtomicInteger pendingProgress;

    private static volatile ReaderStyle readerStyle = null;

    // 章节列表
    private static List<ChapterInfo> chapterList = null;

    private boolean clockRunning;

    // 上次上报的章节id
    private volatile String lastChapterId;

    private volatile int lastChapterIndex;

    private volatile TTSHelper ttsHelper;

    private TtsListener ttsListener;

    private volatile BookDBStatus bookDbStatus;

    SparseArray<TextView> speakerViews;

    String extraText;

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    /**
     * Speech is released before any exit path so playback cannot continue after the activity
     * finishes.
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
        // If chapters of this book have been bought, it goes on the shelf without asking.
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
            // Records that the prompt was shown, separately from the click recorded in onOK. A
            // missing current page only loses the chapter_id parameter.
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
        if (bottom < 0) {
            bottom = 0;
        }
        int screenHeight = SupperApplication.getScreenHeight();
        // A margin beyond half the screen height is replaced by 50, and a negative one by 0, so
        // the menu is never pushed off screen.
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
        int fontSize = readerStyle.getFontSize();
        // 30 is the smallest font size. The reduce button is disabled only after a press at the
        // limit; a step that lands exactly on 30 leaves it enabled.
        if (fontSize <= 30) {
            ToastUtil.show(this, "已经是最小字体");
            fontSizeReduceView.setEnabled(false);
        } else {
            fontSizePlusView.setEnabled(true);
            int newSize = fontSize - ReaderStyle.FONT_SIZE_STEP;
            // The step can overshoot, so the new size is clamped to the minimum, for example 32
            // minus a step of 4 becomes 30.
            if (newSize < 30) {
                newSize = 30;
            }
            readerStyle.setFontSize(newSize);
            reloadReader(true);
        }
    }

    // 增大字体
    private void increaseFontSize() {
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

    private void reloadIfNeeded(boolean refreshScreen) {
        if (refreshScreen) {
            reloadReader(true);
        }
    }

    /**
     * Font buttons are disabled while the layout is rebuilt so repeated taps cannot start
     * overlapping reloads. The finally block re-enables them even if loading fails, which also
     * undoes a disable set at a size limit.
     */
    private void reloadReader(boolean doAnim) {
        setFontButtonsEnabled(false);
        try {
            // 应用阅读样式
            readerView.getHelper().setReaderStyle(readerStyle);
            onStyleChanged();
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

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == -3) { // 延迟更新进度
            PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getCurPPR() != null) {
                updateProgress(pi, "2");
            }
        } else if (msg.what == -4) {
            updateAdMarginTop();
        } else if (msg.what == -13) {
            hideSystemUi();
        } else if (msg.what == -2) {
            removeMessage(msg.what);
        } else if (msg.what == SettingService.WHAT_SHOW_CHAPTER_TIP) {
            // The tip is made visible once the show animation ends and then hides itself 1.5 s
            // later through WHAT_HIDE_CHAPTER_TIP.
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
            RadioButton b = timerButtonFor(msg.arg1);
            if (b != null) {
                b.setText(msg.obj.toString());
            }
        } else if (msg.what == SettingService.WHAT_TIMER_END) {//时间到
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
            removeMessage(SettingService.WHAT_UPDATE_CLOCK);
        } else if (msg.what == SettingService.WHAT_UPDATE_CLOCK) {
            String cur = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            currentTimeView.setText(cur);
            removeMessage(SettingService.WHAT_UPDATE_CLOCK);
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_CLOCK, 45000);
        } else if (msg.what == SettingService.WHAT_CHECK_TTS_SERVICE) {
            // 讯飞语音未启动超时 提示用户
            if (ttsHelper != null && !ttsHelper.isReady()) {
                ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", Toast.LENGTH_LONG);
            }
        }
    }

    // 刷新章节信息
    private void refreshChapterInfo() {
        updateAdMarginTop();
        //更新当前章节信息
        Book book = getCurBook();
        ReadRecord rd = readerView.getCurrentReaderRecord();
        String chapterId = null;
        // Without a read record only the first chapter is reported. The clock, progress and ready
        // steps run only when a record exists.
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
                // A negative stored chapter index is repaired to 0 in the record itself before it
                // is used to look up the title.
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
                    chapterId = readerView.getHelper().getChapterId(chapterIndex);
                    // A chapter view is recorded only when the chapter id differs from the last
                    // one reported, so turning pages within a chapter does not log it again.
                    if (!StringUtil.isEmpty(chapterId) && !chapterId.equals(lastChapterId)) {
                        recordChapterView(chapterId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_CLOCK, 45000);
            updateProgress((PageInfo) null, "1");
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
        // Remembers the reported id that the duplicate check in refreshChapterInfo compares
        // against.
        lastChapterId = chapterId;
    }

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
            // Each chapter owns an equal slice of the whole book regardless of length: with 40
            // chapters, chapter 9 spans 22.5% to 25.0%, a slice of 2.5 points. An empty chapter
            // list makes totalNum zero and the doubles become Infinity or NaN rather than
            // throwing.
            double startPercent = chapterIndex * 100d / totalNum;
            double endPercent = (chapterIndex + 1) * 100d / totalNum;
            double nextChapterPercent = endPercent - startPercent;

            ArrayList<PageContentItem> allContentList = readerView.getHelper().getChapterItems(chapterIndex);
            int totalCharWithTag = 0;
            int curCharWithTag = 0;
            int tmpEndShowableIndex = Math.max(readerView.getHelper().getEndShowableIndex(), 0);
            int idx = 0;

            if (pi != null && pi.getCurPPR() != null) {
                tmpEndShowableIndex = Math.max(pi.getCurPPR().getEndShowableIndex(), 0);
                LogUtil.e(tag, "proStr=,tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
            } else {
                if (tmpEndShowableIndex == 0) {
                    tmpEndShowableIndex = readerView.getHelper().getCurrentPosition().getShowableIndex();
                }
                LogUtil.e(tag, "proStr=,tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
                // Only the call from refreshChapterInfo schedules the delayed -3 retry, so a page
                // that is not yet laid out gets its progress recomputed 500 ms later without the
                // retry repeating itself.
                if ("1".equals(from)) {
                    sendEmptyMessageDelayed(-3, 500);
                }

            }
            // Counts text length across every item of the chapter, including tag text, and notes
            // the running total when the loop reaches the last showable index. The value stored
            // there is the item length added to a total that already includes it, so it can exceed
            // the real position.
            for (PageContentItem tmpItem : allContentList) {
                int tmpLen = tmpItem.getText().length();
                totalCharWithTag += tmpLen;
                if (idx == tmpEndShowableIndex) {
                    curCharWithTag = tmpLen + totalCharWithTag;
                }
                idx++;
            }
            // If the showable index was never reached, the page is treated as the chapter end,
            // which gives 100% for the chapter.
            if (curCharWithTag == 0) {
                curCharWithTag = totalCharWithTag;
            }

            // Scales the chapter slice by the fraction read: with a 2.5 point slice, 300 of 1200
            // characters read adds 0.625, so the book reads 23.125% overall. An empty chapter
            // divides zero by zero and the exception is swallowed below.
            double curPercent = nextChapterPercent * curCharWithTag / totalCharWithTag;
            // Clamped to 100 because curCharWithTag can run past totalCharWithTag.
            int curProgressOfChapter = Math.min((int) (curCharWithTag * 100f / totalCharWithTag), 100);
            // A pending value other than -1 overrides the computed chapter progress exactly once;
            // it is reset to -1 after the bars are updated.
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

            // Only a real page writes progress back into the read record; without a page, the
            // stored record for the book is shown instead so a half-loaded reader does not
            // overwrite saved progress.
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
     * Truncates rather than rounds to two decimals, so "23.125" becomes "23.12". Strings without a
     * dot, and null or empty input, come back unchanged.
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

    private void playCurrentPage() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            PageInfo curPi = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> queue = curPi.getQueueText();
            if (queue != null && queue.size() > 0) {
                playQueue(queue);
            } else if (curPi.hasOnlyChapterComments()) {
                // A page holding only chapter comments is passed as a null queue, which
                // playTtsQueue handles through handleSpeechError.
                playTtsQueue((Queue<PageInfoPositionRecord>) null, true);
            }
        }
    }

    /**
     * 语音播放
     */
    private void playQueue(Queue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            playTtsQueue(queue, ttsHelper.isPlaying());
        }
    }


    private void sendAudioPlayEvent() {
        sendEvent(new BaseEvent(findLocation(AudioPlayService.class), SettingService.WHAT_PLAY_AUDIO));
    }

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

    private void playTtsQueue(Queue<PageInfoPositionRecord> queue,
                              boolean triggerPlay) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // An empty or null queue goes to the error handler instead of being spoken.
            if (queue == null || queue.size() == 0) {
                handleSpeechError(null, this);
                return;
            }
            loadingFlag.set(true);
            ttsHelper.setQueue(queue);
            if (triggerPlay) {
                // Redraws the page to mark the record about to be spoken before speaking starts.
                readerView.reDraw(ttsHelper.getCurrentRecord());
                int errorCode = ttsHelper.startSpeaking();
                if (errorCode != 0) {
                    // Error 21001 gets the install dialog; any other nonzero code is shown as a
                    // toast. Background audio is started only on success.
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

    private void initTts(LinkedBlockingQueue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null) {
            ttsHelper.release();
        }
        // From API 23, TTS setup stops until the write settings permission is granted, with
        // request code 110. The old helper has already been released but not cleared, so it still
        // holds a released instance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasPermission(android.Manifest.permission.WRITE_SETTINGS) && !Settings.System.canWrite(this)) {
                requestWriteSettingsPermission(110);
                return;
            }
        }
        if (ttsListener == null) {
            ttsListener = new TtsListener(this);
        }
        // The queue goes to the init listener so playback can begin once the engine is ready.
        ttsHelper = new TTSHelper(getApplicationContext(), ttsListener, new TtsInitListener(queue, this));
        // 延时检查语音服务是否已启动
        sendEmptyMessageDelayed(SettingService.WHAT_CHECK_TTS_SERVICE, 3000);
    }

    private void pauseTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }

    private boolean isSpeechServiceInstalled() {
        boolean isInstalled = false;
        try {
            SpeechUtility u = getSpeechUtility();
            isInstalled = u.checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * The speech utility is created lazily, once per process, with the application context. Later
     * calls reuse the existing instance.
     */
    public static SpeechUtility getSpeechUtility() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(), "appid=YOUR_IFLYTEK_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

}
