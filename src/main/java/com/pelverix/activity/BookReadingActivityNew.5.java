package com.pelverix.activity;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.FontThemeRepository;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ProgressDao;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.service.SettingService;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.BrightnessUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventUtil;
import skin.SkinManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements android.view.View.OnClickListener,
        View.OnTouchListener,AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener,
        ReaderCallback,ReaderEventListener,ReaderStateListener {

    public static final Location location=new Location(BookReadingActivityNew.class.getName());

    private static volatile ReaderStyle readerStyle = null;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;
    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;


    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;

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

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @Inject
    ProgressDao database;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareCloseView;

    Bitmap shareBitmap;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    JXTitle2 jxTitle;


    @InjectView(R.id.act_book_reading_gdt_banner_close_iv)
    ImageView gdtBannerCloseView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar ttsDaySeekBar;
    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinNightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton time90Button;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView nextPageButton;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePrevView;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView pagePlayOrPause;

    private int pageLoadCount = 0;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;

    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;


    private final AtomicLong      lastDownloadTime;
    private final AtomicInteger   pendingProgress;


    private final AtomicLong lastReadTime;
    private final AtomicLong lastReadTickTime;
    private volatile int pendingReadSeconds;

    int currentIndex;

    private volatile TTSHelper ttsHelper;

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);

        if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        // With no purchase to retry, the recharge event is ignored, including the
                        // recharge statistics below.
                        if(lastBuyType==null){
                            return;
                        }
                        try {
                            retryLastBuy(new String[]{"1"});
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
                        if (lastBuyType == LastBuyType.zenben_buy) {
                            sourceType = "4";
                        } else if (lastBuyType == LastBuyType.batch_buy) {
                            sourceType = "2";
                        }

                        // A book whose source is "65" reports that source instead of the buy-type
                        // code.
                        if(book!=null&& "65".equals(book.getFromSource())){
                            sourceType=book.getFromSource();
                        }

                        if (sourceType == null || book == null) {
                            return;
                        }
                        TempUserSourceParam param = TempUserSourceParam.createByRecharge(book.getBookID(), sourceType);
                        // The event extras must carry "_gold_" and "_money_" as numeric strings.
                        // Otherwise parsing throws and the outer catch drops the submission.
                        param.setGold(Integer.parseInt((String) map.get("_gold_")));
                        param.setMoney(Float.parseFloat((String) map.get("_money_")));
                        SFHelper.submit(param);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_CLOSE_READER) {
            AsyncTask.getTaskHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The reader is closed only when a TTS helper exists. This runs on the async
                    // task handler, not the UI thread.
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
                // The style is saved before the UI update is posted, so the stored style matches
                // the one being applied.
                database.saveReaderStyle(readerStyle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Until the reader view has a helper, no skin or style is applied.
                        if(readerView.getHelper()==null){
                            return;
                        }
                        if (readerStyle != null) {
                            SkinManager.getInstance().applySkin(getGlobalView());
                            SkinManager.getInstance().refreshSkin(getGlobalView());
                            // The view receives a clone, so later changes to the shared static
                            // style do not reach it directly.
                            readerView.updateReaderStyle(readerStyle.clone(), true);
                        }
                        pauseTts();
                        playCurrentPage();
                        refreshChapterInfo();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        }else if(event.getWhat()==SettingService.EVENT_USER_LOGIN){
            User u= UserManager.getLoginUser();
            if(u!=null){
                String uid=u.getUserID();
                if(!StringUtil.isEmpty(uid)){
                    onUserLogin(uid);
                }
            }
        }
    }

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
            // Picking a theme while in night mode switches the skin back to day, so the chosen
            // background is visible.
            readerStyle.setThemeId(themeID);
            if (isNightMode()) {
                SkinManager.getInstance().changeMode("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_SKIN_CHANGED));
                daySeekBar.setVisibility(View.VISIBLE);
                styleNightSeekBar.setVisibility(View.GONE);
            }
            // The reload time is stamped before the reload starts.
            lastDownloadTime.set(System.currentTimeMillis());
            reloadReader(true);
            fontThemeAdapter.notifyDataSetChanged();
            EventUtil.onEvent("Read_Setting_Used","背景_"+fontThemeAdapter.getItem(position).getData().getName());
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (bar == daySeekBar || bar == styleNightSeekBar) {
            if (fromUser) {
                // Manual dragging turns off automatic brightness first. Otherwise the system would
                // override the chosen level.
                if (BrightnessUtil.isAutoBrightness(getContentResolver())) {
                    BrightnessUtil.stopAutoBrightness(this);
                }
                int value = Math.max(bar.getProgress(), 0);
                // Top panel alpha goes from 0.5 at progress 0 down linearly, for example to 0.0 at
                // progress 100. Progress values above 100 would give negative alpha.
                topPanel.setAlpha(0.5F - 0.005F * value);
                // The day and night brightness bars are kept at the same value, so switching modes
                // shows the same setting.
                if (bar == styleNightSeekBar) {
                    daySeekBar.setProgress(value);
                } else if (bar == daySeekBar) {
                    styleNightSeekBar.setProgress(value);
                }
            }
        } else if ((bar == progressDaySeekBar || bar == progressNightSeekBar) && fromUser) {
            // The jump position is capped at 99%. The jump itself happens on release in
            // onStopTrackingTouch, not while dragging.
            pendingProgress.set(Math.min(99, bar.getProgress()));
            progressIndexText.setText(pendingProgress.get() + "%");
            if (chapterLayout.getVisibility() != View.VISIBLE) {
                chapterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setScreenBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(), "screen_brightness", brightness);
        int saved = Settings.System.getInt(getContentResolver(), "screen_brightness", -1);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // A window brightness is applied only when the stored system value lies in 1..255. It is
        // mapped to 0..1, so 128 becomes about 0.502.
        if (1 <= saved && saved <= 255) {
            attributes.screenBrightness = Float.valueOf(saved) / 255.0F;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // A pending value of -1 means no drag is pending, so no jump is made.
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
                applyTtsSpeed();
            }
        } else if (bar == daySeekBar || bar == styleNightSeekBar) {
            UserManager.saveScreenAlpha(topPanel.getAlpha());
        }
    }

    //把百分比换算成阅读位置，按各段文字长度累加定位
    public static ReadRecord getReadRecordByPercent(float percent, ReaderHelper helper) {
        int index = 0;
        // Percent is capped at 100, so the target never passes the total length. Negative percent
        // is not clamped.
        if (percent > 100.0F) {
            percent = 100.0F;
        }
        ReadRecord record;
        // A null helper gives a null record, and callers then skip the jump.
        if (helper == null) {
            record = null;
        } else {
            ArrayList<PageContentItem> items = helper.getContentItems();
            record = helper.getReadRecord();
            // With no saved position, the result starts at chapter 0 of the helper's book. If
            // items is null or empty, only the chapter and book ID are set.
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
                // This is the character offset for the requested percent. For example, items of
                // 100, 200 and 300 characters give a total of 600, and 50% gives a target of 300.
                int target = (int) (percent / 100.0F * total);
                int sum = 0;
                for (PageContentItem item : items) {
                    sum += item.getText().length();
                    // The first item whose running sum reaches the target holds the position. With
                    // the numbers above, the sum reaches 300 at index 1, and the offset inside it
                    // is 200 - (300 - 300) = 200.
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

    @Override
    public void onPageChanged() {
        // checkRunOnUI is expected to throw when called off the UI thread. The same work is then
        // posted to the UI thread instead.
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
                    try {
                        PageInfo curPageInfo = readerView.getCurPageInfo();
                        if (curPageInfo != null && curPageInfo.hasGrantAndComments()) {
                            EventUtil.onEvent("Read_Reward_PV", getCurBook().getBookTitle());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    updateReadTime();
                    refreshPageExtras();
                    refreshPageState(false);
                    refreshBanner(0);
                    refreshFloatEntrance(0);
                }
            });
        }
    }

    private void updateReadTime() {
        updateReadTime(0);
    }

    //force=1时立即保存已累计的阅读时长，否则满120秒才保存
    private void updateReadTime(int force) {
        // This lock on lastReadTickTime serializes the read-modify-write of pendingReadSeconds and
        // the tick. The volatile field alone would not stop two callers from losing an update.
        synchronized (lastReadTickTime) {
            long last = lastReadTickTime.get();
            // A tick time of zero or less means timing has not started, so nothing is accumulated
            // or saved.
            if (last > 0L) {
                long now = System.currentTimeMillis();
                long elapsed = Math.abs(now - last);
                // Each tick adds at most 120 seconds, so time spent away from the page counts as
                // no more than two minutes. For example, a gap of 300000 ms adds 120, and a gap of
                // 45000 ms adds 45.
                pendingReadSeconds = Math.min((int) (elapsed / 1000L), 120) + pendingReadSeconds;
                // This adds the raw milliseconds capped at 120, not seconds, so lastReadTime grows
                // by no more than 120 per tick whatever the gap.
                lastReadTime.addAndGet(Math.min(elapsed, 120L));
                String time = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                // With force == 1 the threshold is 0, so any accumulated seconds, even zero, are
                // written now. Otherwise the log is written only once 120 seconds have built up,
                // and the counter then resets.
                if (pendingReadSeconds >= (force != 1 ? 120 : 0)) {
                    ReadLog.saveReadLog2(new ReadTimeItem(getCurBook().getBookID(), pendingReadSeconds, time), true);
                    pendingReadSeconds = 0;
                }
                // The tick moves to now on every call, so the next call measures only the time
                // since this one.
                lastReadTickTime.set(now);
            }
        }
    }

    @Override
    public void onLoadFinished(long state) {
        LogUtil.i(tag, "onLoadFinished(" + state + ")");
        // State -1 hides the loading view after a one-second delay, and state 2 hides it at once.
        // Other states leave it shown.
        if (state == -1L) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                sendEmptyMessageDelayed(SettingService.MSG_HIDE_LOADING, 1000L);
            }
        } else if (state == 2L && loadingView.getVisibility() == View.VISIBLE) {
            sendEmptyMessage(SettingService.MSG_HIDE_LOADING);
        }
    }

    @Override
    public void onLoadingStateChanged(boolean loading) {
        showLoading(loading);
    }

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
                    refreshBanner(0);
                    refreshFloatEntrance(0);
                }
            });
        }
    }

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

        // The grid is sized to hold every theme in one row, so it scrolls horizontally rather than
        // wrapping. Each column is a quarter of the screen width minus the margin, less a fifth of
        // the margin.
        int count=fontThemeAdapter.getCount();
        int margin=ScreenUtil.dip2px(this,25);
        int sw=SupperApplication.getScreenWidth()-margin;
        int columnWidth=sw/4-margin/5;
        int total=columnWidth*count+margin;
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)fontThemeGrid.getLayoutParams();
        if(params==null){
            params=new LinearLayout.LayoutParams(total,-1);
        }else{
            params.width=total;
        }

        fontThemeGrid.setLayoutParams(params);
        fontThemeGrid.setColumnWidth(columnWidth);
        fontThemeGrid.setHorizontalSpacing(0);
        fontThemeGrid.setStretchMode(GridView.NO_STRETCH);
        fontThemeGrid.setNumColumns(count);
    }


    private void toggleBottomMenu() {

        boolean bottomMenuShowing = false;
        if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
            bottomMenuRoot.setVisibility(View.GONE);
        } else {
            bottomMenuRoot.setVisibility(View.VISIBLE);
            bottomMenuShowing = true;
        }

        Book book = null;
        book = getCurBook();
        // A local book with a score of 0 never shows the buy button. A globally free user or a
        // free book returns early, skipping the progress, system bar and ad updates below.
        if (book != null && book.getBookType() != Book.BookType.ONLINE && book.getBookScore()==0.0f) {
            setBuyButtonVisible2(false, "toggleForBottomMenuLayout()");
        } else {//在线书要根据其他条件判断
            if (User.hasGlobalFree() || (book != null && book.hasFree())) {
                buyButton.setVisibility(View.GONE);
                LogUtil.e(tag, "setBuyButtonVisible(false),from=" + "toggleForBottomMenuLayout()" + ",User.hasGlobalFree(2) or book.hasFree(2)");
                return;
            }
        }

        // The progress readout is refreshed only when the menu has just opened, and the real value
        // is requested 300 ms later.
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
                // The chapter line stays invisible, but keeps its space, until a drag makes it
                // visible.
                chapterLayout.setVisibility(View.INVISIBLE);
            }
            this.sendEmptyMessageDelayed(SettingService.MSG_UPDATE_PROGRESS,300);
        }

        updateProgressBarMode();
        // System bars are shown only while the bottom menu is visible. The menu margin uses
        // pageLoadCount when the bars are shown.
        boolean ignoreSystemBar = !(bottomMenuRoot.getVisibility() == View.VISIBLE);
        try {
            if (ignoreSystemBar) {
                hideStatusBar();
                hideSystemUi();
                setBottomMenuMargin(0);
            } else {
                showStatusBar();
                setBottomMenuMargin(pageLoadCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(bottomMenuShowing&&jxTitle!=null){
            SFHelper.addToDB(createActionRecord(StatActionType.view,jxTitle,"阅读页广告_item"));
        }
        refreshAdVisibility();
    }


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
        // Speakers are also loaded when the panel hides, but only if rightIn is true.
        if (v != View.VISIBLE) {
            if (rightIn) {
                loadSpeakers();
            }
        }
    }

}
