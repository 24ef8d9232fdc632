package com.pelverix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.SpeechError;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.old.PageContentItem;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.CommentCountTask;
import com.pelverix.task.RefreshBookTask;
import com.pelverix.task.BatchBuyTask;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, com.pelverix.core.ReaderCallback, ReaderEventListener,
        ReaderStateListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    private static List<ChapterInfo> chapterList = null;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;
    @InjectView(com.pelverix.R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressText;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;
    @InjectView(com.pelverix.R.id.layout_reader_yuyin_time_60)
    RadioButton yuyinTime60Button;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountText;
    @InjectView(com.pelverix.R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(com.pelverix.R.id.act_book_reading_progress_loading)
    View loadingView;
    @InjectView(com.pelverix.R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;
    @InjectView(com.pelverix.R.id.act_read_sel_start_iv)
    ImageView selStartImage;
    @InjectView(com.pelverix.R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;
    @InjectView(com.pelverix.R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;
    @InjectView(com.pelverix.R.id.layout_reader_style_root)
    ViewGroup styleRoot;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_more_iv)
    View moreIcon;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYuyin;
    @InjectView(com.pelverix.R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;
    int currentIndex;

    private boolean clockRunning;

    private AtomicBoolean loadingFlag;

    private final AtomicBoolean lastChapterFinished;

    private volatile boolean commentsLoading;

    private volatile PageInfo lastPage;

    private volatile TTSHelper ttsHelper;

    private volatile int pageCounter2;

    private String lastCommentTitle;

    private int awardUserTotal;

    @Override
    public int getCurChapterIndex() {
        // Returns 0 when no reader or helper exists yet, or when the read record cannot be read.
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


    @Override
    public OnLineChapterInfo getChapterInfoAt(int index) {
        OnLineChapterInfo chapterInfo = null;
        // Returns null for a negative index, an index past the end, or before chapterList is set.
        if (index >= 0) {
            if (chapterList != null && index < chapterList.size()) {
                ChapterInfo chapterInfo1 = chapterList.get(index);
                chapterInfo = chapterInfo1.getOnLineChapterInfo();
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
        // If the current page or its record cannot be read, chapterIndex stays 0 and the scan
        // starts from the first chapter.
        int chapterIndex = 0;
        try {
            PageInfo pageInfo = readerView.getCurPageInfo();
            ReadRecord readRecord = pageInfo.getCurReadRecord();
            chapterIndex = readRecord.getChapterIndex();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The scan starts at the chapter being read and runs toward the end. Free chapters and
        // chapters already bought go to the download list without limit. Paid chapters stop being
        // collected once chapterCount of them are in the buy list, so coins only sums the chapters
        // that will be bought. For example, chapterCount 3 with paid chapters costing 10, 10 and
        // 20 gives coins = 40.
        for (int i = chapterIndex; i < chapterSize; i++) {
            ChapterInfo chapterInfo = (ChapterInfo) helper.getChapterList().get(i);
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
            int eachGold = 0;
            if (user != null) {
                gold = (int) user.getAndroidGoldNum();
                eachGold = user.getCoupon();
            }
            boolean vipFree = false;
            VipInfo vipInfo = UserManager.getVipInfo();

            if (getBook().isVip() && vipInfo != null
                    && vipInfo.getVipFreeTime() > 0) {
                // vip免费
                vipFree = true;
            }

            // Paying needs the coupon balance plus the gold balance to cover the batch price,
            // unless VIP free time applies to a VIP book. A missing user counts as zero of both.
            if (vipFree || eachGold + gold >= price) {
                // Connectivity is checked a second time right before the paid task starts, and 0
                // is returned so the caller sees that nothing was bought.
                if (!NetworkUtil.isAvailable(this)) {
                    String msg = "网络已断开,请设置网络";
                    showNetWorkDialog("提示", msg);
                    return 0;
                }
                final int firChapterIndex = chapterIndex;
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
                            // After a successful purchase, the book is reopened at the chapter
                            // where the scan began, so the newly bought content is shown from that
                            // point.
                            int ci = firChapterIndex;
                            ReadRecord readRecord = new ReadRecord();
                            readRecord.setChapterIndex(ci);
                            readRecord.setBookID(BookReadingActivityNew.this.getCurBook().getBookID());
                            BookReadingActivityNew.this.openBook(readRecord, false);
                            BookReadingActivityNew.this.updateReaderState(false);
                            BookReadingActivityNew.this.refreshReaderData();
                            BookReadingActivityNew.this.hideBuyPanel();
                            BookReadingActivityNew.this.refreshPageLayout();
                            BookReadingActivityNew.this.onBatchBought(uid);
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        // Too few gold coins reported by the server is shown as the balance
                        // dialog; every other error goes to the default handling.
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
                // When the balance is short, the buy panel is closed and the batch is prepared
                // again with the same list and coin total; the method reports 0 chapters bought.
                showGoldNotEnough(price, 2);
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

    private void setBuyButtonVisible2(boolean visible, String s) {
        Book book = getCurBook();
        // A global free period or a free book always hides the buy button, whatever visible asks
        // for.
        if (User.hasGlobalFree() || (book != null && book.hasFree())) {
            buyButton.setVisibility(View.GONE);
            LogUtil.e(tag, "setBuyButtonVisible(" + visible + ")," + "from=" + s + ",User.hasGlobalFree(1) or book.hasFree(1)");
            return;
        }
        LogUtil.e(tag, "setBuyButtonVisible(" + visible + ")," + "from=" + s);
        buyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void rotateMoreIconOpen() {
        // Each animator is built on first use and reused after that; opening turns the more icon
        // from 0 to 90 degrees over 200 ms, and closing turns it back.
        if (nightAnimator == null) {
            nightAnimator = ObjectAnimator.ofFloat(moreIcon, "rotation", 0.0F, 90.0F);
            nightAnimator.setDuration(200L);
        }
        nightAnimator.start();
    }

    private void rotateMoreIconClose() {
        if (dayAnimator == null) {
            dayAnimator = ObjectAnimator.ofFloat(moreIcon, "rotation", 90.0F, 0.0F);
            dayAnimator.setDuration(200L);
        }
        dayAnimator.start();
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Bundle bundle = intent.getExtras();
                // The raw battery level extra goes to the battery view without scaling.
                int current = bundle.getInt("level");
                BookReadingActivityNew.this.batteryView.setPower(current);
            }
        }
    }

    @InjectView(com.pelverix.R.id.layout_reader_progress_show_index)
    TextView progressIndexText;

    @InjectView(com.pelverix.R.id.layout_reader_progress_seekbar_day)
    SeekBar progressDaySeekBar;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    @InjectView(com.pelverix.R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(com.pelverix.R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(com.pelverix.R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    private Animator nightAnimator;

    private Animator dayAnimator;

    private void loadChapterComments2(boolean forceReload) {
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
                    PageContentItem pageContentItem = (PageContentItem) pageInfo.getContentList().get(1);
                    if (pageContentItem.getContentType() == 2) {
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

            String curTitle = helper.getChapterId(ci);
            if (StringUtil.isEmpty(curTitle)) {
                return;
            }
            if (AppContast.isDebugModel()) {
                String msg = "loadChapterComments(),curTitle=" + helper.getChapterTitle(ci);
                LogUtil.e(tag, msg);
            }
            // A cached count of zero or more is used directly. A negative value means nothing is
            // cached, and a network request is started instead.
            int count = CommentCountTask.getCachedCount(curTitle);
            if (count >= 0) {
                try {

                    helper.setChapterCommentCount(ci, count, awardUserTotal);
                    // Counts of 100 or more are shown as "99+", and zero is shown as the invite
                    // text instead of a number.
                    String countText = count >= 100 ? "99+" : ("" + count);
                    countText = count == 0 ? "抢沙发" : countText;

                    commentsCountText.setText(countText);
                    // A cached count makes the label visible only when forceReload is set; a count
                    // from the network always shows it.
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
                // Only one count request may run at a time, and a chapter that was just requested
                // is not asked for again. onFinally clears the flag and records the title, so a
                // failed request is not repeated for the same chapter either.
                if (commentsLoading == false) {
                    if (!(curTitle.equals(lastCommentTitle))) {
                        commentsLoading = true;
                        List<String> titles = new ArrayList<String>();
                        titles.add(curTitle);
                        // The chapter index is captured now, so the result is stored for the
                        // chapter that was requested even if the reader has moved on.
                        final int tmpci = ci;
                        new CommentCountTask(this, titles, curTitle) {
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
                                        int fci = tmpci;
                                        BookReadingActivityNew.this.readerView.getHelper()
                                                .setChapterCommentCount(fci, count, BookReadingActivityNew.this.awardUserTotal);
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

    private static void handleSpeechError(SpeechError speechError, final BookReadingActivityNew activity) {

        // The error path and the completion path both touch the activity, so nothing runs once it
        // has been destroyed.
        if (activity == null || activity.isSelfDestoryed()) return;

        if (speechError != null) {
            String errMsg = speechError.getPlainDescription(true);

            Bundle bundle = new Bundle();
            bundle.putString("err_msg", errMsg);

            // Only the message text is handed to the UI task in a Bundle, and the toast uses the
            // application context rather than the activity.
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
                        // A null speechError means the previous utterance finished without error.
                        // The next queued record is taken first, so speech moves through the
                        // current page one record at a time before any new page is loaded.
                        PageInfoPositionRecord record = (PageInfoPositionRecord) thisActivity.ttsHelper.getTextQueue().poll();
                        if (record != null) {
                            thisActivity.ttsHelper.setCurrentRecord(record);
                            thisActivity.readerView.reDraw(record);
                            thisActivity.ttsHelper.setSpeakRecord(record);
                            int playCode = thisActivity.ttsHelper.startSpeaking();
                            if (playCode != 0) {
                                // Code 21001 is handled on its own: it sends the user to install a
                                // speech component instead of showing a generic failure toast.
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
                                // once, while loadingFlag is set and a speech helper exists.
                                // lastChapterFinished marks that this final announcement was
                                // given. Either way the method returns here without loading
                                // another page.
                                boolean lastRecordInBook = thisActivity.readerView.getHelper().isAtBookEnd();
                                if (lastRecordInBook) {
                                    if (thisActivity.loadingFlag.get() && thisActivity.ttsHelper != null) {
                                        thisActivity.lastChapterFinished.set(true);
                                        String txt = "已读完最后一章";
                                        thisActivity.ttsHelper.setSpeakText(txt);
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
                            // Only the first automatic page turn stores the current page position
                            // as the start record; later turns leave it unchanged because the
                            // counter is already above zero.
                            if (thisActivity.pageCounter2 == 0) {
                                PageInfo curPageInfo = thisActivity.readerView.getCurPageInfo();
                                if (curPageInfo != null) {
                                    PageInfoPositionRecord curPageInfoPosRecord = curPageInfo.getCurPPR();
                                    thisActivity.readerView.getHelper().setStartRecord(curPageInfoPosRecord);
                                }
                            }
                            thisActivity.pageCounter2++;
                            thisActivity.lastPage = thisActivity.readerView.loadNextPageInfoByTTSHelper(thisActivity.clockRunning);
                            if (thisActivity.lastPage != null) {
                                Queue<PageInfoPositionRecord> queue = thisActivity.lastPage.getQueueText();
                                if (queue != null && queue.size() > 0) {
                                    thisActivity.playQueue(queue);

                                }
                            }
                            // The read position is saved after every automatic advance, so
                            // progress is kept even when no further queue could be played.
                            thisActivity.saveReadRecord(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


}
