package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.VipRechargeItem;

import app.api.BookApi;

/**
 * Makes a WeChat order for a VIP meal; its result is the pay request for the WeChat app, whose
 * outcome comes back later as a pay event.
 */
public class WechatPayTask extends BaseTask {

    private final VipRechargeItem rechargeItem;

    public WechatPayTask(Context context, VipRechargeItem rechargeItem) {
        super(context);
        this.rechargeItem = rechargeItem;
    }

    @Override
    protected Object run() throws Exception {
        // Uses the same order parameters as the Alipay order, so both pay ways describe a meal
        // alike.
        return new BookApi().createWechatPayVipOrder(AlipayTask.orderParams(rechargeItem));
    }
}
