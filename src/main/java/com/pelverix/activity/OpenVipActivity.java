/*
 * Shows the VIP purchase page: a header with the current user's VIP state, the price of the
 * "vip360" plan sold by the main button, a list of perks built from the advert config, and a popup
 * list of the other plans. Every purchase goes through purchase(), which either drives an optional
 * pay SDK by reflection or runs an Alipay or WeChat pay task. loadVipItems() fills vipItems and
 * vip360Item, and the payProxy fields are set once by initPayProxy() and then gate
 * onActivityResult() and onDestroy(). A launch with SINGLE_BUY_ACTION is closed with RESULT_OK
 * after a successful pay, either from the Alipay success hook or when VIP_PAY_EVENT reaches
 * executeEvent().
 */
package com.pelverix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.VipMealAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.model.resp.RespAdvertConfig;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadAdvertConfigTask;
import com.pelverix.task.LoadVipItemsTask;
import com.pelverix.task.WechatPayTask;
import com.pelverix.task.AlipayTask;
import com.pelverix.task.LoadUserInfoTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.EventUtil;
import com.pelverix.util.AppInitializer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.ReadNoteItem;

import app.api.ServerConfigUtil;

import paysdk.PayListener;
import paysdk.PayResultCallback;

import roboguice.inject.InjectView;

/**
 * Handles clicks on the header and the buttons through onClick(). It handles row taps in the
 * other-plans ListView through onItemClick(). Both compare the clicked view against the injected
 * fields.
 */
public class OpenVipActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra key for the caller's source string. onCreate() reads it for page-view tracking, and
     * finish() compares it against the SignDetailActivity class name.
     */
    private static final String VIP_OPEN_FROM = "vip_open_from";

    /**
     * Intent action that marks a launch wanting a result. The Alipay success hook and
     * executeEvent() compare it case-insensitively and then return RESULT_OK with the launch
     * extras.
     */
    private static final String SINGLE_BUY_ACTION = "ACTION_BY_SINGLE_BUY";

    @InjectView(R.id.act_open_vip_action_bar_left)
    ImageView backButton;

    @InjectView(R.id.header_open_vip_layout)
    View headerView;

    @InjectView(R.id.act_open_vip_scroll_view)
    NestedScrollView scrollView;

    @InjectView(R.id.header_open_vip_icon)
    CircleImageView headerIcon;

    @InjectView(R.id.header_open_vip_name)
    TextView headerName;

    @InjectView(R.id.header_open_vip_date)
    TextView headerDate;

    @InjectView(R.id.header_open_vip_go_zone)
    TextView headerGoZone;

    @InjectView(R.id.header_open_vip_icon_flag)
    View headerIconFlag;


    @InjectView(R.id.act_open_vip_org_price)
    TextView orgPriceView;

    @InjectView(R.id.act_open_vip_cur_price)
    TextView curPriceView;

    @InjectView(R.id.act_open_vip_opening)
    TextView openButton;

    @InjectView(R.id.act_open_vip_other_go_meal)
    TextView otherGoMealView;

    @InjectView(R.id.act_open_vip_look_rule)
    TextView lookRuleView;

    @InjectView(R.id.act_open_vip_recycler)
    FamiliarRecyclerView recycler;

    @InjectView(R.id.act_open_vip_other_meal)
    RelativeLayout otherMealLayout;

    @InjectView(R.id.act_open_vip_other_meal_linear)
    LinearLayout otherMealLinear;

    @InjectView(R.id.act_open_vip_other_meal_list)
    ListView otherMealList;

    @InjectView(R.id.act_open_vip_other_meal_close)
    ImageView otherMealClose;

    /**
     * Created on the first showOtherMeals() and kept afterwards. onItemClick() also treats a
     * non-null adapter as a sign that the popup has been built.
     */
    private VipMealAdapter mealAdapter;

    @InjectView(R.id.act_open_vip_iv_1)
    ImageView flagTitleImage;

    /**
     * Rebuilt on each successful advert-config load and released in onDestroy().
     */
    private FooterAdapter footerAdapter;

    /**
     * The plan sold by the main open button. It comes from the loaded list when that list has a
     * "vip360" entry, otherwise from the built-in item in ensureVip360Item().
     */
    private VipRechargeItem vip360Item;

    /**
     * Stays null until loadVipItems() succeeds or falls back. showOtherMeals() substitutes the
     * default items when it is still null or empty.
     */
    private List<VipRechargeItem> vipItems;

    /**
     * Class and instance of the reflective pay SDK. Both are set at the start of initPayProxy(),
     * and every reflective helper checks both before it calls anything.
     */
    private Class payProxyClass;

    private Object payProxy;

    /**
     * Becomes true only after all three setup calls in initPayProxy() succeed. If any step throws,
     * it stays false, so the next purchase() tries initialization again.
     */
    private boolean payProxyReady = false;

    /**
     * Keeps loadAdvertConfig() from starting a second request while one is running. It is cleared
     * in that task's onFinally.
     */
    private boolean advertLoading = false;

    /**
     * Written from the advert task callback and read by the perk-list click and the page-view
     * record. It stays false until a config arrives with a true result.
     */
    private final AtomicBoolean showAdvert=new AtomicBoolean(false);

    /**
     * Plain launch that carries only the source string. Without the single-buy action, a
     * successful pay shows a dialog instead of closing the page.
     */
    public static Intent newIntent(Context context, String openFrom) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(VIP_OPEN_FROM, openFrom);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Single-buy launch. The whole extras bundle, including need_close, is copied back into the
     * result intent when the pay succeeds.
     */
    public static Intent newSingleBuyIntent(Context context, String openFrom) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.setAction(SINGLE_BUY_ACTION);
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_close", true);
        bundle.putString(VIP_OPEN_FROM, openFrom);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Like newSingleBuyIntent but with a chapter index. This class never reads the index; it goes
     * back to the caller because the extras are copied into the result.
     */
    public static Intent newSingleBuyIntentAt(Context context, int start, String openFrom) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.setAction(SINGLE_BUY_ACTION);
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_close", true);
        bundle.putString(VIP_OPEN_FROM, openFrom);
        bundle.putInt("start_chapter_id_index", start);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_open_vip;
    }

    /**
     * setupViews() starts the advert-config and plan loads. The page-view event is sent only when
     * the caller supplied a source key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
        Intent intent=getIntent();
        Bundle b=intent.getExtras();
        if(b!=null&&b.containsKey(VIP_OPEN_FROM)){
            // 添加统计代码
            trackEventWithParam("VIP_Buy_PV",b.getString(VIP_OPEN_FROM));
        }
    }

    /**
     * Forwards results to the pay SDK only after initialization has finished, because the SDK may
     * have started its own activity for the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payProxyReady) {
            dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reloads the user on every resume, so the header shows VIP state changed elsewhere, for
     * example after returning from login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadUserInfo();
    }

    /**
     * Wires the click listeners and then starts two independent async loads. The advert config
     * uses trackType 1, so it also records the page view, and the plan list fills the price views.
     */
    private void setupViews() {

        this.otherGoMealView.getPaint().setUnderlineText(true);
        this.headerView.setBackgroundColor(0xFF529BFF);
        this.backButton.setOnClickListener(this);
        this.headerGoZone.setOnClickListener(this);
        this.lookRuleView.setOnClickListener(this);
        this.openButton.setOnClickListener(this);
        this.otherMealLayout.setOnClickListener(this);
        this.otherGoMealView.setOnClickListener(this);
        this.otherMealClose.setOnClickListener(this);
        this.loadAdvertConfig(1);

        // Every perk row opens the same detail page. The URL comes from the server config when one
        // exists, otherwise from the fixed fallback. show_advert is appended as "true" or "false"
        // from the current flag, so a tap made before the config arrives sends "false".
        recycler.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                RespURLInfo respURLInfo = ServerConfigUtil.getUrlInfo();
                String url= "https://d.books.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable";
                if(respURLInfo!=null){
                    url=respURLInfo.getVipDesc();
                }
                Map<String,String> paramMap=new HashMap<>();
                paramMap.put("show_advert",String.valueOf(showAdvert.get()));
                url=OKHttpUtil.appendParams(url,paramMap);
                startActivity(BarHasSharedWebActivity.newIntent(OpenVipActivity.this,"VIP特权详情",url,false));
                EventUtil.onEvent("VIP_Buy_Privilege_Clicked");
            }
        });

        // Posting defers the scroll until after layout, so the page opens at the top rather than
        // at a focused child.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });

        // A config value of 0 hides the "other plans" link; any other value shows it.
        if (UserManager.getConfig().getShowVipMoreMeal() == 0){
            otherGoMealView.setVisibility(View.GONE);
        }else {
            otherGoMealView.setVisibility(View.VISIBLE);
        }

        this.loadVipItems();

    }

    /**
     * Builds the popup list once, leaving out "vip360" because the main button already sells it.
     * Since the adapter is not rebuilt, a plan list that arrives after the first opening does not
     * change the popup.
     */
    private void showOtherMeals() {
        if (this.mealAdapter == null) {
            this.mealAdapter = new VipMealAdapter(this);
            if (vipItems == null || vipItems.size() == 0) {
                vipItems = LoadVipItemsTask.getDefaultItems();
            }
            for (VipRechargeItem item : vipItems) {
                if(!"vip360".equals(item.getLevelId())){
                    this.mealAdapter.addItem(item, null);
                }
            }
            this.otherMealList.setAdapter(this.mealAdapter);
            this.otherMealList.setOnItemClickListener(this);
        }
        this.otherMealLayout.setVisibility(View.VISIBLE);

        // The layout is made visible first. The update listener then scales the close button and
        // the inner panel together from 0 to 1 over 500 ms.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this.otherMealLayout, "scale", 0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                otherMealClose.setScaleX(v);
                otherMealClose.setScaleY(v);
                otherMealLinear.setScaleX(v);
                otherMealLinear.setScaleY(v);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Runs the same scaling from 1 down to 0. The layout is set to GONE only in onAnimationEnd so
     * the shrink stays visible. onItemClick() hides the popup at once instead of calling this.
     */
    private void hideOtherMeals() {
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this.otherMealLayout, "scale", 1f, 0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                otherMealClose.setScaleX(v);
                otherMealClose.setScaleY(v);
                otherMealLinear.setScaleX(v);
                otherMealLinear.setScaleY(v);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                otherMealLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Fills the header only from the state cached in UserManager, without loading anything. A user
     * counts as VIP when getVipFreeTime() is above 0; the header then shows the end date as
     * yyyy-MM-dd followed by the expiry text, and the button switches to the renewal label. With
     * no user, both lines show dashes.
     */
    private void showUserInfo() {
        User user = UserManager.getUser();
        if (user != null) {
            this.headerName.setText(user.getTempNickNameBy());
            AppInitializer.loadUserIcon(user.getUserIconURL(), user, headerIcon);
            VipInfo vipInfo = UserManager.getVipInfo();
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0.0f) {
                this.headerIconFlag.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                headerDate.setText(sdf.format(new Date(vipInfo.getVipEndTime())) + " 到期");
                this.openButton.setText("续订VIP");
            } else {
                headerDate.setText("你还不是VIP哦");
            }
        } else {
            this.headerName.setText("—— ——");
            this.headerDate.setText("—— ——");
        }
    }

    /**
     * Builds the built-in "vip360" item from fixed values only when none is set, so an item taken
     * from the loaded list is never replaced.
     */
    private void ensureVip360Item() {
        if(vip360Item==null){
            vip360Item = new VipRechargeItem("vip360", 360, 9800, 98.0f, 600);
        }
    }

    /**
     * The open button sends temporary users to login instead of buying. For other users it buys
     * vip360Item and tracks the plan length as the day count divided by 30, so a 360-day plan is
     * labelled as 12 months.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }else if (v == lookRuleView) {
            startActivity(WebViewActivity.createIntent(this, "VIP规则", "https://act.reading.example/qa?hostsdk=unshareable&entry=vip", false));
            EventUtil.onEvent("VIP_Buy_Rule_Clicked");
        } else if (v == headerGoZone) {
            Intent intent = VIPZoneActivity.getStartIntent(this);
            startActivity(intent);
            EventUtil.onEvent("VIP_Buy_Enter_Vip_Clicked");
        } else if (v == otherGoMealView) {
            this.showOtherMeals();
            EventUtil.onEvent("VIP_Buy_Other");
        } else if(v==otherMealClose){
            this.hideOtherMeals();
        } else if (v == openButton) {
            if (isTempUser()) {
                startActivity(LoginActivityNew.getLaunchIntent(this));
            } else {
                ensureVip360Item();
                purchase(vip360Item);
                // 添加统计代码
                trackEvent("VIP_Buy_Position_Clicked",vip360Item.getDayNum() / 30+"个月");
            }
        }

    }

    /**
     * Subtracts the header count so the position indexes the adapter; a negative result is a
     * header tap and is ignored. Rows whose data is not a VipRechargeItem are skipped. The popup
     * is hidden before the purchase starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.mealAdapter != null) {
            position -= otherMealList.getHeaderViewsCount();
            if (position >= 0) {
                if (isTempUser()){
                    startActivity(LoginActivityNew.getLaunchIntent(this));
                }else {
                    ReadNoteItem item = mealAdapter.getItemAt(position);
                    if (item != null) {
                        if (item.getData() instanceof VipRechargeItem) {
                            otherMealLayout.setVisibility(View.GONE);
                            VipRechargeItem vipRechargeItem = (VipRechargeItem) item.getData();
                            purchase(vipRechargeItem);
                            // 添加统计代码
                            trackEvent("VIP_Buy_Position_Clicked",vipRechargeItem.getDayNum() / 30+"个月");
                        }
                    }
                }
            }
        }
    }

    /**
     * When the page was opened from SignDetailActivity, every exit, including back, reports
     * RESULT_OK.
     */
    @Override
    public void finish() {
        String openVipFrom = getIntent().getStringExtra(VIP_OPEN_FROM);
        if (SignDetailActivity.class.getName().equals(openVipFrom)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Releases the adapters only if they were created, and the pay SDK only if it finished
     * initializing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mealAdapter != null) {
            this.mealAdapter.destroy();
        }
        if (footerAdapter != null) {
            this.footerAdapter.destroy();
        }
        if (payProxyReady) {
            destroyPayProxy();
        }
    }

    /**
     * showUserInfo() runs in onFinally, so the header refreshes whether the load succeeds or
     * fails, using whatever is cached.
     */
    private void loadUserInfo() {
        new LoadUserInfoTask(this) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                showUserInfo();
            }
        }.execute();
    }

    /**
     * With the proxy channel, the first purchase only starts initialization, and the init listener
     * then starts the pay for this item. Later purchases call startVipPay() directly. Other
     * channels pay with Alipay unless the app type is shuxiang, which asks for a pay method first.
     */
    private void purchase(VipRechargeItem vipRechargeItem) {
        if (vipRechargeItem == null) {
            ToastUtil.show(this, "item is empty");
            return;
        }
        if (EventUtil.isPayProxyChannel()) {
            if (payProxyReady) {
                startVipPay(vipRechargeItem);
            } else {
                initPayProxy(vipRechargeItem);
            }
            return;
        }
        if (PathUtil.getAppType() != PathUtil.AppType.shuxiang) {
            payByAlipay(vipRechargeItem);
        } else {
            Bundle bundle = new Bundle();
            // A serializable copy travels in the dialog bundle, and both callbacks read the item
            // back from the bundle rather than from the parameter.
            bundle.putSerializable("vri", vipRechargeItem.cloneSelf());
            SupperActivity.showConfirmDialog(OpenVipActivity.this,
                "提示",
                "请选择支付方式",
                bundle,
                new ProxyOnClickListener.DialogCallBack(){
                    @Override
                    public void onOK(Bundle bundle) {
                        VipRechargeItem vipRechargeItem= (VipRechargeItem) bundle.getSerializable("vri");
                        payByAlipay(vipRechargeItem);
                    }
                    @Override
                    public void onCancel(Bundle bundle) {
                        VipRechargeItem vipRechargeItem= (VipRechargeItem) bundle.getSerializable("vri");
                        payByWechat(vipRechargeItem);
                    }
                },
                "微信支付", "支付宝支付"
            );
        }
    }

    /**
     * The success hook treats only the result string "9000" as a completed pay. Progress shows
     * before the task runs and is closed in onFinally on every outcome.
     */
    private void payByAlipay(final VipRechargeItem vipRechargeItem) {
        new AlipayTask(this,vipRechargeItem) {
            @Override
            protected void onSuccess(String s) throws Exception {
                super.onSuccess(s);
                if (!"9000".equals(s)) {
                    // Any other result sends a quiet event through MainActivity and stops, with no
                    // reporting, dialog or result.
                    MainActivity.sendQuietEvent(BaseApplication.getDefaultMessageSender(), OpenVipActivity.this.getLocation(), Location.any);
                    return;
                }
                // Reporting, the result or dialog, and the done event all need cached VIP info;
                // with none, a matching result does nothing further.
                VipInfo vipInfo = UserManager.getVipInfo();
                if (vipInfo != null) {
                    VipRechargeItem rechargeItem = getRechargeItem();
                    // 添加统计代码
                    reportPayEvent(rechargeItem.getNewPrice(), PAY_TYPE.alipay);
                    String action = getIntent().getAction();
                    String monthText = rechargeItem.getDayNum() / 30+"个月";
                    if (SINGLE_BUY_ACTION.equalsIgnoreCase(action)) {
                        Intent intent = new Intent();
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // The end date is concatenated into the pattern before formatting, and %d
                        // takes the plan's day count.
                        String vipInfoStr = String.format("你已成功开通VIP服务(%d)天档,有效期至" + DateUtil.formatDate(vipInfo.getVipEndTime(), "yyyy-MM-dd"), getRechargeItem().getDayNum());
                        // Anything thrown while showing the dialog is caught here, so the done
                        // event below is still tracked.
                        try {
                            SupperActivity.showSingleButtonDialog(OpenVipActivity.this, "温馨提示", vipInfoStr, "确定",
                                new ProxyOnDismissListener.DialogCloseCallBack(){
                                    @Override
                                    public void onDismiss(Context context, Bundle bundle) {

                                    }
                                },
                                null);
                        } catch (Exception e) {
                        }
                    }
                    // 添加统计代码
                    trackEvent("VIP_Buy_Position_Done", monthText);
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            // An insufficient balance is recognised either by exception type or by the balance
            // text in the message, and it gets its own dialog. Every other error goes to the
            // task's default handling.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();
                if (e instanceof GoldCoinTooLittleException || (msg != null && msg.contains("余额不足"))) {
                    showInsufficientBalanceDialog();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Overrides only the progress and error hooks. It toasts the raw error message before
     * classifying the error the same way as the Alipay path.
     */
    private void payByWechat(VipRechargeItem vipRechargeItem) {
        new WechatPayTask(this,vipRechargeItem){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                String msg = e.getMessage();
                ToastUtil.show(SupperApplication.getInstance(), "errMsg=" + msg);
                if (e instanceof GoldCoinTooLittleException || (msg != null && msg.contains("余额不足"))) {
                    showInsufficientBalanceDialog();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Builds the analytics map with price, channel, hobby tag, version and user type; an empty
     * role ID is replaced by a fixed default. Only alipay and wxpay map to an event key, so any
     * other pay type reports nothing. With a key, VIP_PAY_EVENT carrying pay_type is sent when a
     * message sender exists, and the analytics event is logged with value 1.
     */
    public static void reportPayEvent(float price, PAY_TYPE payType) {
        Map<String, String> map = new HashMap<>();
        map.put("price", String.valueOf(price));
        map.put("channel_id", SupperApplication.getChannelName());
        map.put("hobby_tag_id", "" + UserManager.getHobbyTagId());
        map.put("version_code", SettingService.getVersionCode() + "");
        User user = UserManager.getUser();
        if (user != null) {
            String userRoleID = user.getUserRoleID();
            if (StringUtil.isEmpty(userRoleID)) {
                userRoleID = "1999";
            }
            map.put("user_type", userRoleID);
        }
        String key = null;
        if (payType == PAY_TYPE.alipay) {
            key = "recharge_vip_alipay";
        } else if (payType == PAY_TYPE.wxpay) {
            key = "recharge_vip_weixin";
        }
        if (key != null) {
            MessageSendListener msl = SupperApplication.getDefaultMessageSender();
            if (msl != null) {
                BaseEvent e = new BaseEvent(Location.any, SettingService.VIP_PAY_EVENT);
                HashMap<String, String> params = new HashMap<>();
                params.put("pay_type", payType.name());
                e.setExtra(params);
                msl.sendEvent(e);
            }
            MobclickAgent.onEventValue(SupperApplication.getInstance(), key, map, 1);
        }

    }

    /**
     * Handles VIP_PAY_EVENT on the UI thread. Only a single-buy launch reacts, returning its
     * extras with RESULT_OK and finishing; other launches ignore the event.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.VIP_PAY_EVENT) {
            this.postRunOnUi(new UITask() {
                @Override
                public void run() {
                    String action = getIntent().getAction();
                    if (SINGLE_BUY_ACTION.equalsIgnoreCase(action)) {
                        Intent intent = new Intent();
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * A successful load stores the list, and a failure substitutes the default items. onFinally
     * then picks vip360Item and fills both price views.
     */
    private void loadVipItems() {
        new LoadVipItemsTask(this) {
            @Override
            protected void onSuccess(List<VipRechargeItem> vipRechargeItems) throws Exception {
                super.onSuccess(vipRechargeItems);
                vipItems = vipRechargeItems;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Shows the progress dialog with empty text while the plans load; onFinally closes
                // it.
                showProgressDialog("");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                vipItems = LoadVipItemsTask.getDefaultItems();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                for (VipRechargeItem item : vipItems) {
                    if ("vip360".equals(item.getLevelId())) {
                        vip360Item = item;
                        break;
                    }
                }
                // If the list had no "vip360" entry, ensureVip360Item() puts in the built-in item, so
                // vip360Item is never null below.
                ensureVip360Item();
                // The int casts drop any fraction, so a price of 98.5 shows as "98元".
                String orgPrice = "原价" + (int) vip360Item.getOldPrice() + "元";
                String curPrice = (int) vip360Item.getNewPrice() + "元";
                orgPriceView.setText(orgPrice);
                curPriceView.setText(curPrice);
                closeProgressDialog();
            }
        }.execute();
    }

    // Loads the optional pay SDK by reflection and wires its callbacks.
    private void initPayProxy(final VipRechargeItem vipRechargeItem) {
        // The three setup calls run in order: initPaySdk with this activity and a ready listener,
        // setTaskStatus with progress hooks, then setVipCallback. The ready flag is set only after
        // the last one returns.
        try {
            payProxyClass = Class.forName("com.hw.pay.PayProxy");
            payProxy = payProxyClass.newInstance();

            Class<?>[] argTypes = new Class<?>[]{Activity.class, PayListener.class};
            Method method = payProxyClass.getDeclaredMethod("initPaySdk", argTypes);
            method.setAccessible(true);
            // Captures the item from the purchase that started initialization, and starts paying
            // for it once the SDK reports it is ready.
            Object[] args = new Object[]{(Activity) this, new PayListener() {
                @Override
                public void onResult(Object result) {
                    if (vipRechargeItem != null) {
                        startVipPay(vipRechargeItem);
                    }
                }
            }};
            method.invoke(payProxy, args);

            argTypes = new Class<?>[]{PayResultCallback.class};
            method = payProxyClass.getDeclaredMethod("setTaskStatus", argTypes);
            method.setAccessible(true);
            args = new Object[]{new PayResultCallback() {
                @Override
                public void onStart() {
                    showProgressDialog("");
                }

                @Override
                public void onFinish() {
                    closeProgressDialog();
                }
            }};
            method.invoke(payProxy, args);


            argTypes = new Class<?>[]{PayListener.class};
            method = payProxyClass.getDeclaredMethod("setVipCallback", argTypes);
            method.setAccessible(true);
            // The VIP callback refreshes the header through runOnUiThread, so the view updates run
            // on the main thread whichever thread calls back.
            args = new Object[]{new PayListener() {
                @Override
                public void onResult(Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUserInfo();
                        }
                    });
                }
            }};
            method.invoke(payProxy, args);
            payProxyReady = true;
        } catch (Exception e) {
        }
    }

    /**
     * Looks the method up on every call. If the SDK objects are missing or any reflective step
     * throws, nothing happens and no message is shown.
     */
    private void startVipPay(VipRechargeItem item) {
        if (payProxyClass != null && payProxy != null) {
            try {
                Class<?>[] argTypes = new Class<?>[]{VipRechargeItem.class};
                Method method = payProxyClass.getDeclaredMethod("startVipPay", argTypes);
                method.setAccessible(true);
                Object[] args = new Object[]{item};
                method.invoke(payProxy, args);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards the result to the SDK's onActiveResult method with the same three arguments.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (payProxyClass != null && payProxy != null) {
            try {
                Class<?>[] argTypes = new Class<?>[]{int.class, int.class, Intent.class};
                Method method = payProxyClass.getDeclaredMethod("onActiveResult", argTypes);
                method.setAccessible(true);
                Object[] args = new Object[]{requestCode, resultCode, data};
                method.invoke(payProxy, args);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Calls the SDK's no-argument destroy. onDestroy() calls this only after initialization has
     * succeeded.
     */
    private void destroyPayProxy() {
        if (payProxyClass != null && payProxy != null) {
            try {
                Method method = payProxyClass.getDeclaredMethod("destroy");
                method.setAccessible(true);
                method.invoke(payProxy);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A call made while one load is running returns at once. A non-null config sets the ad flag
     * and builds the perk list: four rows, plus the remove-ads row second when the result is true,
     * making five. The title image changes with the flag. A null config leaves the flag false and
     * sets no adapter.
     */
    private void loadAdvertConfig(int trackType) {
        if (advertLoading) {
            return;
        }
        advertLoading = true;
        new LoadAdvertConfigTask(this) {
            @Override
            protected void onSuccess(RespAdvertConfig advertConfig) throws Exception {
                super.onSuccess(advertConfig);
                if (advertConfig != null) {
                    showAdvert.set(advertConfig.isResult());
                    footerAdapter = new FooterAdapter(getContext());
                    footerAdapter.addItem(new FooterItem(R.drawable.footer_open_vip_free, "免费畅读", "VIP专区上万好书 在线免费阅读"), null);
                    if (advertConfig.isResult()) {
                        flagTitleImage.setImageResource(R.drawable.ic_open_vip_flag_title1_b);
                        footerAdapter.addItem(new FooterItem(R.drawable.ic_item_remove_advert, "去广告", "享全站无广告阅读"), null);
                    } else {
                        flagTitleImage.setImageResource(R.drawable.ic_open_vip_flag_title1);
                    }
                    footerAdapter.addItem(new FooterItem(R.drawable.footer_open_vip_sale, "全场八折", "购买书籍享八折优惠 （除特价书）"), null);
                    footerAdapter.addItem(new FooterItem(R.drawable.footer_open_vip_repair, "免费补签", "每周可免费补签1天 周末抽奖不掉队"), null);
                    footerAdapter.addItem(new FooterItem(R.drawable.footer_open_vip_identity, "尊贵身份", "点亮VIP身份标识 彰显尊贵身份"), null);
                    recycler.setAdapter(footerAdapter);
                }
            }

            // trackType is read inside the anonymous task, so it must stay effectively final. The
            // status parameter is added only when ads are shown; otherwise the page map is null.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                advertLoading = false;
                // Only trackType 1 records a page view. setupViews() passes 1.
                if (trackType == 1) {
                    Map<String, Object> pageParams;
                    if (showAdvert.get()) {
                        pageParams = new HashMap<>();
                        pageParams.put("status", "有广告");
                    } else {
                        pageParams = null;
                    }
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, null, StatPageType.page_self.name(),
                            pageParams));
                }
            }
        }.execute();
    }

    /**
     * Uses this class's name as the page and getPageText() as the parent page. Each optional map
     * is added only when it is non-null.
     */
    private StatRecord buildStatRecord(StatActionType actionType, Map<String, Object> params, String target, Map<String, Object> paramsForPage) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(this.getClass().getName());
        statRecord.setParentPage(getPageText());
        statRecord.setAction(actionType.name());
        if (params != null) {
            statRecord.addParamForAction(params);
        }
        statRecord.setTarget(target);
        if (paramsForPage != null) {
            statRecord.addParamForPage(paramsForPage);
        }
        return statRecord;
    }

    /**
     * Data for one perk row: an icon resource, a title and a description. FooterAdapter registers
     * this class as its only item type.
     */
    public static class FooterItem {
        public int iconRes;
        public String title;
        public String desc;

        public FooterItem(int iconRes, String title, String desc) {
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * View holder for a perk row; only initViews and bindData do any work.
     */
    public static class FooterHolder extends BaseViewHolder {

        ImageView iconView;

        TextView titleView;

        TextView descView;

        public FooterHolder(View itemView, Context context) {
            super(itemView, context);
        }

        /**
         * Looks up the three child views of the row layout once, when the holder is created.
         */
        @Override
        protected void initViews(View parentView) {
            iconView = (ImageView) findView(R.id.item_open_vip_footer_icon);
            titleView = (TextView) findView(R.id.item_open_vip_footer_name);
            descView = (TextView) findView(R.id.item_open_vip_footer_desc);
        }

        /**
         * A null item skips binding, so a recycled row keeps its previous values.
         */
        @Override
        protected void bindData() {
            FooterItem item = (FooterItem) this.getBoundItem().getData();
            if (item != null) {
                titleView.setText(item.title);
                descView.setText(item.desc);
                iconView.setImageResource(item.iconRes);
            }
        }

        @Override
        protected void refreshView() {

        }

        @Override
        protected void recycleView() {

        }

        @Override
        protected void destroyView() {

        }
    }

    /**
     * Maps FooterItem to the row layout. initData is empty, so rows come only from addItem().
     */
    public static class FooterAdapter extends BaseRecyclerAdapter {
        public FooterAdapter(Context context) {
            super(context);
        }

        @Override
        protected void registerItemTypes() {
            this.registerItemType(FooterItem.class, R.layout.item_open_vip_footer_recycler);
        }

        @Override
        protected void initData() {

        }

        /**
         * Ignores vt because only one item type is registered.
         */
        protected FooterHolder createHolder(View v, Context context, int vt) {
            return new FooterHolder(v, context);
        }

        @Override
        protected BaseViewHolder newViewHolder(View v, Context context, int vt) {
            return this.createHolder(v, context, vt);
        }
    }


}
