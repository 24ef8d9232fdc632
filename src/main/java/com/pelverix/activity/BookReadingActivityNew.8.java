package com.pelverix.activity;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.CheckBookBoughtTask;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * 阅读页面
 * 1. 使用 SimpleReaderView 渲染阅读内容
 * 2. 使用 SelectionView 选择文字
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener , View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ReaderEventListener , ReaderStateListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMore;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndexText;

    @InjectView(R.id.act_book_reading_gdt_banner_group)
    RelativeLayout gdtBannerGroup;

    @InjectView(R.id.layout_reader_bottom_vip_advert)
    ImageView vipAdvertView;

    int currentIndex;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton time30Radio;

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

    ScheduledFuture timerFuture;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;
    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;
    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup shareBgGroup;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View  shareBottomLayout;

    private volatile TTSHelper ttsHelper;

    ScheduledExecutorService scheduler;
    private volatile AtomicLong elapsedCounter;

    SparseArray<TextView> speakerViews;

    private volatile String currentChapterId;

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

    private void saveSpeakerName(String n) {
        UserManager.addUsedSpeaker(n);
    }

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
        // Walks the list from the end, so when two entries share a name the earliest one is what
        // stays in speakerMap, and if several are marked selected the earliest of those wins.
        for (int i = size - 1; i >= 0; i--) {
            SpeakerModel s = speakerList.get(i);
            speakerMap.put(s.getName(), s);
            if ("1".equals(s.getSelected())) {
                selSpeaker = s.getName();
            }
            stringBuilder.append(s.getNickname() + ",");
        }

        LogUtil.e(tag, "speakerList.size()=" + size + ",speakerList=" + stringBuilder.toString());

        // Falls back to a fixed speaker name when the engine marks none as selected.
        if (selSpeaker == null) {
            selSpeaker = "xiaojing";
        }
        // Only writes the default speaker and appends it to the used list when it actually
        // changed, so reopening the menu does not keep adding the same name.
        if (!selSpeaker.equals(UserManager.getDefaultSpeaker())) {
            UserManager.setDefaultSpeaker(selSpeaker);
            saveSpeakerName(selSpeaker);
        }

        // currentChapterId holds the speaker picked in this session; it is only seeded from the
        // default when nothing was picked or restored yet.
        if (StringUtil.isEmpty(currentChapterId)) {
            currentChapterId = selSpeaker;
        }
        if (this.ttsHelper != null) {
            this.ttsHelper.setSpeaker(currentChapterId);
        }


        // The used-speaker list is padded with engine speakers in engine order until it holds
        // three names, skipping names already present via hsv.
        List<String> n = UserManager.getUsedSpeakers();
        if (n.size() == 0) {
            saveSpeakerName(selSpeaker);
        }
        Map<String, String> hsv = UserManager.toMap(n);
        if (n.size() < 3) {
            for (int i = 0; i < size; i++) {
                String t = speakerList.get(i).getName();
                if (n.size() < 3) {
                    if (!hsv.containsKey(t)) {
                        n.add(t);
                        hsv.put(t, t);
                    }
                }
                if (n.size() >= 3) {
                    break;
                }
            }
        }

        // Moves the default speaker to the front so the first slot always shows it; removing first
        // keeps it from appearing twice.
        if (hsv.containsKey(selSpeaker)) {
            n.remove(selSpeaker);
        }

        n.add(0, selSpeaker);
        hsv.put(selSpeaker, selSpeaker);

        boolean isRunning = this.ttsHelper != null && this.ttsHelper.isSpeaking();

        LogUtil.e(tag, "defaultSpeaker=" + selSpeaker + ",curTmpSpeaker=" + currentChapterId + ",isRunning=" + isRunning);
        // Always fills exactly three slots by SparseArray index, which is ordered by view id
        // rather than by insertion order. Slots with no matching speaker are hidden and get an
        // empty tag so a click on them is ignored.
        for (int i = 0; i < 3; i++) {
            TextView view = speakerViews.valueAt(i);
            SpeakerModel item = null;
            if (i < n.size()) {
                item = speakerMap.get(n.get(i));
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
            // While speaking, the session speaker is highlighted; otherwise the default speaker
            // is. For example, with default "A", session "B" and playback running, the slot
            // showing "B" is selected.
            String select = isRunning && StringUtil.isNotEmpty(currentChapterId) ? currentChapterId : selSpeaker;
            if (item != null && select.equalsIgnoreCase(item.getName())) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }


    /**
     * Ignores deselect events. An empty tag means the slot is hidden, so nothing changes.
     */
    public void onSpeakerSelected(TextView view, boolean is) {
        if (!is) {
            return;
        }
        String speakerName = (String) speakerViews.get(view.getId()).getTag();

        if (StringUtil.isEmpty(speakerName)) {
            return;
        }
        currentChapterId = speakerName;
        if (this.ttsHelper != null) {
            this.ttsHelper.setSpeaker(currentChapterId);
        }
        // Restarts speech on the current record so the new voice takes effect immediately instead
        // of at the next page.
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
        map.put("Speaking_VoiceName", currentChapterId);
        EventUtil.onEvent(this, "Speaking_VoiceName", map);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Defensive only: a fresh bundle here is handed to super and then discarded.
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(currentChapterId)) {
            outState.putString("cur_tmp_speaker", currentChapterId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps a speaker already chosen in this instance rather than overwriting it with the
            // saved one.
            if (StringUtil.isEmpty(currentChapterId)) {
                currentChapterId = savedInstanceState.getString("cur_tmp_speaker");
            }
        }
    }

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

    @Override
    protected void buyBook(int buyAmount) {
        final Book curBook = getCurBook();
        if (curBook == null) {
            return;
        }
        new BuyBookTask(this, curBook, buyAmount) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                // A false result means the purchase was refused; only a true result reopens the
                // book.
                if (!t) {
                    ToastUtil.show(getContext(), "购买失败");
                } else {
                    final String oldUserId = getReaderListener().getUserID();
                    BookDetailsActivity.onBookBought(BookReadingActivityNew.this.getApplicationContext(), oldUserId, getBuyHistory(),
                            getSpeechUtility().getBookScore(), onReaderReset());
                    // Reopens at the current reading position so buying does not jump the reader
                    // back; falls back to a default record when the view has none.
                    ReadRecord record = null;
                    if (readerView != null) {
                        record = readerView.getCurrentReaderRecord();
                    }
                    if (record == null) {
                        record = createDefaultRecord();
                    }
                    // Updated with the user id captured before the purchase callback, since the
                    // purchase may change the account state.
                    updateUserId(oldUserId);
                    openBook(record, false);
                    setBuyButtonVisible2(false, "procressBuyBookForOld()");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled purchase is silent; too few gold coins leads to the recharge dialog
                // instead of the generic error handling.
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        showRechageDialog();
                    } else {
                        super.onException(e);
                    }
                }
            }
        }.execute();
    }

    private void checkBookBought(String bookId) {
        new CheckBookBoughtTask(this, bookId) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                onChecked(t);
            }

            protected void onChecked(Boolean b) throws Exception {
                Book curBook = getCurBook();
                // VIP books with remaining free VIP time hide the buy button whatever the purchase
                // check says.
                if (curBook != null && curBook.isVip()) {
                    VipInfo vv = UserManager.getVipInfo();
                    if (vv != null && vv.getVipFreeTime() > 0L) {
                        setBuyButtonVisible2(false, "checkIsBuyedForOld()");
                        return;
                    }
                }
                // A null result is treated as not bought.
                if (b != null && b) {
                    setBuyButtonVisible2(false, "checkIsBuyedForOld()");
                } else {
                    setBuyButtonVisible2(true, "checkIsBuyedForOld()");
                }
            }
        }.execute();
    }

    private void togglePlayback() {
        if (!isSpeechServiceInstalled()) {
            TTSHelper.showInstallTip(this);
            return;
        }
        // The first play initializes TTS; later plays only restart it when it is idle, so tapping
        // while speaking does not restart it.
        if (this.ttsHelper == null || !this.ttsHelper.isInitialized()) {
            initTts((LinkedBlockingQueue) null);
        } else {
            if (this.ttsHelper != null && !this.ttsHelper.isSpeaking()) {
                restartTts();
            }
        }
        toggleBottomMenu();
    }

    @Override
    public void finish() {
        super.finish();
        if (UserManager.getConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Maps minutes to the matching radio button; any other value returns null.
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

    private void ensureExecutor() {
        if (scheduler == null) {
            // A single thread runs the countdown, so ticks never overlap.
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    private void startTimer(int timeFor) {
        // Cancels any running countdown first so switching between timers leaves only one active.
        stopTimer(false);
        ensureExecutor();
        try {
            // Starts immediately and ticks every second.
            timerFuture = scheduler.scheduleAtFixedRate(new CountdownTask(timeFor), 0, 1, TimeUnit.SECONDS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With both set, the executor is also shut down and all timer buttons are unchecked; otherwise
     * only the current countdown stops and the executor is reused. The labels and elapsed count
     * are reset in either case.
     */
    private void stopTimer(boolean both) {
        if (timerFuture != null) {
            try {
                timerFuture.cancel(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (both) {
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared so ensureExecutor builds a new executor, because a shut-down executor
            // rejects new tasks.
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

    private void redrawCurrentPage() {
        if (this.ttsHelper == null) {
            return;
        }
        // Does nothing when idle; the new speaker applies on the next start.
        if (this.ttsHelper.isSpeaking()) {
            this.ttsHelper.stop();
            PageInfoPositionRecord record = this.ttsHelper.getCurrentRecord();
            if (record != null) {
                this.ttsHelper.setCurrentRecord(record);
                // Reapplies the record and redraws before starting so highlighting and speech
                // resume on the same sentence.
                readerView.reDraw(record);
                this.ttsHelper.start();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == timerRadioGroup) {
            int timeFor = 0;
            // Setting the button checked again keeps the selected state when the group reports the
            // id. An unknown id leaves timeFor at 0 and starts no timer.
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
}
