package com.pelverix.task;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.api.ReaderWebApi;

/**
 * Buys a VIP meal with Alipay: the server makes the order, whose pay page the Alipay SDK takes over.
 * The result is Alipay's status ("9000" paid, "6001" left unpaid); once paid, the VIP info is reloaded.
 */
public class AlipayTask extends BaseTask<String> {

    private final VipRechargeItem rechargeItem;

    /**
     * The context must be an Activity, because run casts it for the Alipay PayTask.
     */
    public AlipayTask(Context context, VipRechargeItem rechargeItem) {
        super(context);
        this.rechargeItem = rechargeItem;
    }

    public VipRechargeItem getRechargeItem() {
        return rechargeItem;
    }

    @Override
    protected Object run() throws Exception {
        Map<String, String> order = new ReaderWebApi().createAlipayOrder(orderParams(rechargeItem), rechargeItem.getLevelId());
        // This is a one-element array so the SDK callback can hand the return URL back out of the
        // lambda.
        final String[] returnUrl = {null};
        final CountDownLatch done = new CountDownLatch(1);
        // With no payUrl the SDK is never called, and taken stays false.
        boolean taken = order.get("payUrl") != null && new PayTask((Activity) getContext()).payInterceptorWithUrl(order.get("payUrl"), true, result -> {
            returnUrl[0] = result.getReturnUrl();
            done.countDown();
        });
        // This throws before the wait, so the latch is awaited only for a URL the SDK took.
        if (!taken) throw new Exception("支付宝订单创建失败");
        // This blocks the task's thread, with no timeout, until the pay page ends.
        done.await();
        // The pay page returns to the shop's page only once paid; otherwise it was left unpaid.
        if (StringUtil.isEmpty(returnUrl[0])) return "6001";
        UserLoginTask.syncVipInfo(UserManager.getUserId(), true);
        return "9000";
    }

    /** The order fields for a VIP meal (also used for WeChat orders). */
    static Map<String, String> orderParams(VipRechargeItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", UserManager.getUserId());
        params.put("LevelId", item.getLevelId());
        params.put("DayNum", String.valueOf(item.getDayNum()));
        params.put("Money", String.valueOf(item.getNewPrice()));
        return params;
    }
}
