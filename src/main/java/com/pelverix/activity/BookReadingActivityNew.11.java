package com.pelverix.activity;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderEventListener;
import com.pelverix.core.old.ReaderStateListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.model.resp.RespAdvertConfig;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookCouponUtil;
import com.pelverix.task.BookDuiHuanUtil;
import com.pelverix.task.JXTitleLoadTask;
import com.pelverix.task.LoadAdvertConfigTask;
import com.pelverix.task.RecConfigLoadTask;
import com.pelverix.task.ShareUrlTask;
import com.pelverix.task.SyncUserGoldNumTask;
import com.pelverix.util.AppInitializer;
import com.pelverix.util.UserManager;
import com.pelverix.util.permission.PermissionCallback;
import com.pelverix.util.permission.PermissionManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.util.AdError;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

/**
 * 阅读页面
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ReaderEventListener, ReaderStateListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    static final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private volatile static HashMap<String, String> buyHistory = null;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressView;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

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

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton time60Radio;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selectionStartImage;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View bottomMenuYunyin;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View bottomMenuComments;


    private String detailHtml;
    private final AtomicBoolean adShownFlag;
    private final AtomicReference<RecDiscount> discountRef;

    private final Map<String, String> pageStyleCache;

    private int lastDisplayIndex;
    private final AtomicBoolean advertEnabled;
    private final AtomicBoolean bannerLoaded;
    private final AtomicInteger pageCounter;
    private final AtomicInteger chapterCounter;
    private boolean advertRequesting;

    /**
     * Reacts only to battery-changed broadcasts and passes the "level" extra to the battery view.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    /**
     * Prepares detailHtml for sharing. Imported books share the store URL directly. Other books
     * fetch a detail URL, and the share layout is inflated in onFinally, so it appears even if the
     * fetch fails. In that case detailHtml keeps its earlier value.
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
                        // An empty reply does not overwrite a value already held.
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
     * The need-to-buy prompt is spoken before the local buy info is updated, and both happen
     * before the parent class's handling.
     */
    @Override
    public void updateBuyInfo2(Book book) {
        speakNeedBuyTips("updateBuyInfo()");
        updateBuyInfo(book);
        super.updateBuyInfo2(book);
    }

    /**
     * The shelf is told about the current book before the state is marked as existing in the
     * database. With no current book, only the status is set.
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
     * Loads the lucky-discount config once. adShownFlag is set in onFinally even when the load
     * fails or returns null. After that, later calls only re-show discountRef, which may be null
     * and then hides the entry, and never request again.
     */
    private void loadRecDiscount() {
        Book book = getCurBook();
        if (book == null || readerView == null) {
            return;
        }
        // Guests get no discount request and the entry keeps whatever visibility it had.
        if (UserManager.getLoginToken() == null) {
            return;
        }
        if (adShownFlag.get()) {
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
                adShownFlag.set(true);
            }
        }.execute();
    }

    /**
     * 展示幸运折扣
     */
    private void showRecDiscount(RecDiscount discount) {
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
        if (!pageStyleCache.containsKey(key)) {
            // The literal string "null" is sent when the current page's chapter cannot be read.
            String chapter_id = "null";
            try {
                chapter_id = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(createActionRecord(StatActionType.view, null, "幸运折扣_button").addParamForAction("chapter_id", chapter_id));
            pageStyleCache.put(key, "-");
        }
        audioEntranceGroup.setOnClickListener(this);
        rdCloseView.setOnClickListener(this);
    }

    /**
     * Shows at most one toast, checked in this order: global free, exchanged free time for this
     * book, then a coupon. A coupon with an empty type shows "已过期".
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
     * Returns remaining time as "还剩X天X时X分"; seconds are dropped. Math.abs makes a time already
     * past format the same as one still ahead. For example, 90,061,000 ms apart gives 1 day, 1
     * hour, 1 minute, so the result is "还剩1天1时1分".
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
     * Books with a score of 0 or less show the download icon. A VIP book for a user with VIP free
     * time also shows download, and the buy button is hidden when the whole book must be bought.
     * Every other case shows the buy icon.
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
                    setBuyButtonVisible2(false, "updateBuyIcon-001");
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
     * The click listener is attached before loading, so the advert image can be tapped even if no
     * title arrives. Results that arrive after the activity is destroyed, or that are null, are
     * ignored.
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
     * Reloads and applies reader settings, then syncs the gold balance. When the sync ends, it
     * repeats the purchase recorded in lastBuyType: a whole-book buy reopens the book at the
     * current record, and a batch buy reruns purchaseChapters with batchBuyCount. With no user
     * logged in, neither happens.
     */
    @Override
    protected int executeEvent2(String code) {
        try {
            loadReaderSettings();
            applyReaderSettings();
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
                        setCurBook2(book, readerView.getCurrentReaderRecord());
                    } else if (lastBuyType == LastBuyType.batch_buy) {
                        purchaseChapters(batchBuyCount);
                    }
                }

            }.execute();
        }
        // Always returns 1.
        return 1;
    }


    /**
     * Moves the bottom info bar so it sits below the banner. Until a non-zero banner top margin is
     * known, this method re-posts message -4 every 300 ms, at most 5 times. lastDisplayIndex
     * counts those attempts and is reset both on success and when the retries run out.
     */
    private void updateAdMarginTop() {
        try {
            int new_margin_top = com.pelverix.core.AlipaySigner.getBannerMarginTop();
            if (new_margin_top == 0) {
                //尚未取得高度时，最多延迟重试5次
                if (lastDisplayIndex < 5) {
                    sendEmptyMessageDelayed(-4, 300);
                    lastDisplayIndex++;
                } else {
                    lastDisplayIndex = 0;
                }
                return;
            }
            lastDisplayIndex = 0;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomInfoLayout.getLayoutParams();
            // The layout params are written back only when the margin really changed, so no extra
            // layout pass happens on every call.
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
     * The banner refreshes every 40 seconds. It is inserted at index 0, so children already in the
     * group draw above it.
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

    /**
     * This uses bannerView directly, so it assumes createBannerAd has already run.
     */
    private void reloadBannerAd() {
        hideSoftKeyboard(this);
        bannerView.loadAD();
    }

    /**
     * Clears the group and destroys the banner. It can run repeatedly, because bannerView is set
     * to null after the first call.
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
     * getCurrentFocus() can be null when no view has focus. The resulting exception is caught and
     * only logged.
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
     * Batches banner statistics. pageCounter counts only turns made while a banner is loaded, and
     * chapterCounter counts every turn. With state 0, nothing is recorded until 10 loaded-banner
     * turns have built up. Any other state flushes at once. For example, 12 turns with the banner
     * loaded for the last 10 record show_count=10 and turn_count=12.
     */
    private void reportBannerStats(int state) {
        // Nothing is counted while adverts are off or the banner group is hidden, so those turns
        // never reach either counter.
        if (!advertEnabled.get()) {
            return;
        }
        if (gdtBannerGroup.getVisibility() != View.VISIBLE) {
            return;
        }

        try {
            if (bannerLoaded.get()) {
                pageCounter.incrementAndGet();
            }
            chapterCounter.incrementAndGet();
            int pc = pageCounter.get();
            int cc = chapterCounter.get();
            if (state == 0 && pc < 10) {
                return;
            }
            // Both counters are cleared before the record is built, so a failure while building it
            // drops that batch instead of counting it twice.
            pageCounter.set(0);
            chapterCounter.set(0);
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
     * Does nothing unless both permissions are already granted. Reason 1 also wires the advert
     * click listeners and enables multi-process mode before the in-flight check, so these run even
     * if a request is already pending.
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
        // At most one config request runs at a time. The flag is cleared in onFinally, so a failed
        // request does not block later ones.
        if (advertRequesting) {
            return;
        }
        advertRequesting = true;
        new LoadAdvertConfigTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleAdvertConfig((RespAdvertConfig) o);
            }

            protected void handleAdvertConfig(RespAdvertConfig t) throws Exception {
                super.onSuccess(t);
                // A null response leaves advertEnabled and the banner as they were.
                if (t == null) return;
                advertEnabled.set(t.isResult());
                if (!t.isResult()) {
                    vipAdvertView.setVisibility(View.GONE);
                    destroyBannerAd();
                } else {
                    vipAdvertView.setVisibility(View.VISIBLE);
                    showBannerAd();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                advertRequesting = false;
                // The page-view record for reason 1 is written whether or not the config load
                // succeeded.
                if (reason == 1) {
                    SFHelper.addToDB(createPageRecord(StatActionType.view, StatPageType.page_self.name()));
                }
                updateAdvertState(0);
            }
        }.execute();
    }

    /**
     * Builds the banner now if permissions are held; otherwise it asks for them and builds the
     * banner only when they are granted. If they are denied, a toast is shown and no banner is
     * created.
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
     * Runs only while the bottom menu is visible. At most one of the two VIP advert views is
     * shown. The tips dialog appears only in the branch where the first-time view is shown.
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

}
