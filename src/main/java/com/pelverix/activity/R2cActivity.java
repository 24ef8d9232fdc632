package com.pelverix.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.base.SupperActivity;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressDao;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.task.online.UpdateChapterListTask;
import com.pelverix.util.UserManager;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Base of the reader: the purchase panel (whole book, next chapters, or download for free and VIP
 * reading), the "chapter needs buying" tip over the page, and the system-bar handling. The reader
 * supplies the book and carries out the purchases.
 */
public abstract class R2cActivity extends SupperActivity {
    /**
     * Each count is also the tag of its option, so these must stay positive; tags 0 and below are
     * other actions in onClick.
     */
    private static final int[] BATCH_COUNTS = {10, 50, 100};

    protected LastBuyType lastBuyType;
    protected int batchBuyCount;
    protected List<ChapterInfo> menuChapters;
    protected ReadRecord menuRecord;
    protected View chapterBuyTips;
    protected View buyPanel;
    private TextView buyInfoView;
    private LinearLayout buyOptions;
    @Inject
    BookDao bookDao;
    @InjectView(R.id.act_book_reading_search_layout)
    View searchLayout;
    @InjectView(R.id.act_book_reading_overlay_layout)
    View overlayLayout;

    public abstract Book getBook();

    protected abstract void buyChapters(String buyParam, int dataIndex, int buyType);

    protected abstract void buyBook(int buyAmount);

    /** Buys (or, for a free book, downloads) the next chapterCount chapters; returns how many. */
    protected abstract int purchaseChapters(int chapterCount);

    /** Repeats the purchase recorded in lastBuyType once the balance is synced. */
    protected abstract int executeEvent2(String code);

    public abstract boolean handleError(Throwable t);

    public String getUserID() {
        User user = UserManager.getUser();
        return user == null ? "" : user.getUserID();
    }

    protected SF getReadingSF() {
        return getSf();
    }

    /** Loads the reader style if none is set (the last reader cleared it), then adds the tip and the purchase panel over the content. */
    protected void init() {
        // The reader style is shared and static, so it is loaded only when nothing has set it yet.
        if (BookReadingActivityNew.getReaderStyle() == null) {
            loadReaderSettings();
        }
        // The content root is a FrameLayout, so FrameLayout params with gravity put the tip
        // centred and the panel at the bottom, over the page. Call after the content view is set.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        // Sizes below are in dp: 16 * density at density 3 gives 48 px.
        float dp = getResources().getDisplayMetrics().density;
        TextView tips = new TextView(this);
        tips.setText("本章需要购买后阅读，点击购买");
        tips.setTextColor(Color.WHITE);
        tips.setBackgroundColor(0xCC000000);
        tips.setGravity(Gravity.CENTER);
        tips.setPadding(0, (int) (16 * dp), 0, (int) (16 * dp));
        // Hidden until updateBuyInfo2 or refreshPageState shows it.
        tips.setVisibility(View.GONE);
        tips.setOnClickListener(this::onClick);
        root.addView(tips, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        chapterBuyTips = tips;
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (16 * dp));
        panel.setVisibility(View.GONE);
        buyInfoView = new TextView(this);
        panel.addView(buyInfoView);
        buyOptions = new LinearLayout(this);
        panel.addView(buyOptions);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        buyPanel = panel;
    }

    /** Taps on the tip open the panel; the panel's options buy (tag n > 0: next n chapters, 0: whole book, -1: download all, -2: top up, -3: VIP). */
    public void onClick(View v) {
        if (v == chapterBuyTips) {
            refreshBuyState();
        } else if (v.getParent() == buyOptions) {
            // Only addOption adds children to buyOptions, each with an Integer tag; any other
            // child here would fail this cast.
            int n = (Integer) v.getTag();
            Book book = getBook();
            if (n > 0) {
                batchBuyCount = n;
                purchaseChapters(n);
            } else if (n == 0) {
                // The whole-book price is bookScore cast to int, the same figure the option text
                // shows.
                buyBook((int) book.getBookScore());
            } else if (n == -1) {
                // Downloads from the chapter of the applied read record, or from chapter 0 when
                // none has been applied.
                buyChapters(null, menuRecord == null ? 0 : menuRecord.getChapterIndex(), 1);
                hideBuyPanel();
            } else if (n == -2) {
                startActivity(R1Activity.getStartIntent(this, getClass().getSimpleName()));
            } else {
                startActivityForResult(OpenVipActivity.newIntent(this, getClass().getName()), 41394);
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void setLastBuyType(LastBuyType type) {
        lastBuyType = type;
    }

    /** Shows the tip that the chapter has to be bought; a book sold whole is then bought whole. */
    public void updateBuyInfo2(Book book) {
        // Only sets the type; refreshBuyState builds the matching options when the tip is tapped.
        lastBuyType = book != null && book.isNeedBuyAll() ? LastBuyType.zenben_buy : LastBuyType.batch_buy;
        chapterBuyTips.setVisibility(View.VISIBLE);
    }

    /** The balance line of the panel. */
    protected void updateBuyInfo(Book book) {
        User user = UserManager.getUser();
        String balance = user == null ? "未登录" : "余额：" + (int) user.getAndroidGoldNum() + " 金币  " + user.getCoupon() + " 书券";
        buyInfoView.setText((book == null ? "" : "《" + book.getBookTitle() + "》  ") + balance);
    }

    protected void buyWholeBook(Book book) {
        lastBuyType = LastBuyType.zenben_buy;
        refreshBuyState();
    }

    /** Opens the panel with the options for lastBuyType. */
    protected void refreshBuyState() {
        // Without a book the panel stays closed and the tip is left as it was.
        Book book = getBook();
        if (book == null) {
            return;
        }
        updateBuyInfo(book);
        // Options are rebuilt on every call, so repeated opens don't stack them.
        buyOptions.removeAllViews();
        VipInfo vip = UserManager.getVipInfo();
        if (lastBuyType == LastBuyType.zenben_buy) {
            addOption("购买全本 " + (int) book.getBookScore() + " 金币", 0);
        } else if (book.getBookScore() <= 0 || book.isVip() && vip != null && vip.getVipFreeTime() > 0) {
            addOption("下载后续章节", -1);
        } else {
            for (int n : BATCH_COUNTS) {
                addOption("后" + n + "章", n);
            }
        }
        // The VIP offer appears only for VIP books the user can't yet read free.
        if (book.isVip() && (vip == null || vip.getVipFreeTime() <= 0)) {
            addOption("开通VIP免费读", -3);
        }
        addOption("充值", -2);
        // The tip and the panel are never shown together.
        chapterBuyTips.setVisibility(View.GONE);
        buyPanel.setVisibility(View.VISIBLE);
    }

    private void addOption(String text, int tag) {
        TextView option = new TextView(this);
        option.setText(text);
        option.setTag(tag);
        option.setGravity(Gravity.CENTER);
        // This padding is raw pixels, unlike the dp-scaled padding in init.
        option.setPadding(0, 24, 0, 24);
        option.setOnClickListener(this::onClick);
        // Width 0 with weight 1 splits the row equally, since buyOptions keeps LinearLayout's
        // default horizontal orientation.
        buyOptions.addView(option, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    protected void hideBuyPanel() {
        buyPanel.setVisibility(View.GONE);
    }

    /** Price of the chapters after what the user already owns or reads free. */
    protected int calcBatchPrice(List<OnLineChapterInfo> chapters, int coins, Book book) {
        return R2aActivity.getPayInfo(chapters, coins, book).getPayNum();
    }

    /** Too few coins for the chosen chapters: the panel stays open with the price and a top-up option. */
    protected void prepareBatchBuy(List<OnLineChapterInfo> chapters, int coins, Book book) {
        // refreshBuyState rewrites the info line first, so the shortfall is appended once. With no
        // book it returns early, and the line joins the old text.
        refreshBuyState();
        buyInfoView.append("\n" + chapters.size() + " 章需 " + calcBatchPrice(chapters, coins, book) + " 金币，余额不足");
    }

    protected void applyChapterList(List<ChapterInfo> chapters) {
        menuChapters = chapters;
    }

    protected void applyReadRecord(ReadRecord record) {
        menuRecord = record;
    }

    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky needs KitKat (API 19); older versions keep their system bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    protected void refreshBookState() {
        updateBuyInfo(getBook());
    }

    /** Before a chapter opens: the purchase tip and panel of the last one go away. */
    protected void prepareOpen(Book book) {
        chapterBuyTips.setVisibility(View.GONE);
        hideBuyPanel();
    }

    /** After a page turn: the panel closes, and the tip shows only if asked for. */
    protected void refreshPageState(boolean showBuyTips) {
        chapterBuyTips.setVisibility(showBuyTips ? View.VISIBLE : View.GONE);
        hideBuyPanel();
    }

    protected void prepareBookForBuy(Book book) {
        lastBuyType = LastBuyType.batch_buy;
        updateBuyInfo(book);
    }

    /** Bought chapters join the reader's buy history. */
    protected void setBuyChapters(Book book, List<OnLineChapterInfo> chapters) {
        for (OnLineChapterInfo c : chapters) {
            // getPayInfo subtracts chapters in this history, so a later price for them drops to 0.
            BookReadingActivityNew.markBought(c.getId());
        }
    }

    /** After the whole book is bought: nothing is pending any more. Returns the book. */
    protected Book onReaderReset() {
        // With no type, refreshBuyState offers batch counts or download, never the whole book.
        lastBuyType = null;
        chapterBuyTips.setVisibility(View.GONE);
        hideBuyPanel();
        return getBook();
    }

    /** Fetches the user's balance again (after a login, a purchase or on resume), then shows it in the panel. */
    protected void refreshUserInfo(String userId) {
        new SyncUserGoldNumTask(this, userId) {
            @Override
            protected boolean isShowLoading() {
                // The balance refresh runs without a loading dialog.
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                updateBuyInfo(getBook());
            }
        }.execute();
    }

    /** Fetches the book's chapter list from the server again (after a purchase) into the chapter cache. */
    protected void reloadChapterList(final boolean showLoading) {
        new UpdateChapterListTask(this, getBook(), 0) {
            @Override
            protected boolean isShowLoading() {
                return showLoading;
            }
        }.execute();
    }

    /** The saved reader style becomes the reader's style. */
    protected void loadReaderSettings() {
        ReaderStyle style = new ProgressDao().getReaderStyle();
        // A default style is used when none is saved, so the reader style is never null after
        // this.
        BookReadingActivityNew.setReaderStyle(style != null ? style : new ReaderStyle());
    }

    protected void closeSearch(String... from) {
        searchLayout.setVisibility(View.GONE);
    }

    protected void hideOverlay() {
        overlayLayout.setVisibility(View.GONE);
    }

    protected void addToBookshelf(boolean finishAfter) {
        // A failed save is only logged, with no toast; finishAfter still closes the screen.
        try {
            bookDao.saveBook(getBook());
            refreshBookState();
            ToastUtil.show(this, "已加入书架");
        } catch (Exception e) {
            LogUtil.e(tag, "addToBookshelf", e);
        }
        if (finishAfter) {
            finish();
        }
    }

    protected void onAddToShelfCancelled() {
        finish();
    }

    /** Text for a failed task's error dialog. */
    protected String getErrorMessage(Exception e) {
        // A null or empty message falls back to the generic retry text.
        return e.getMessage() == null || e.getMessage().isEmpty() ? "加载失败，请重试" : e.getMessage();
    }

    protected void showError(String message) {
        showSingleButtonDialog(this, "错误", message, "确定", null, null);
    }
}
