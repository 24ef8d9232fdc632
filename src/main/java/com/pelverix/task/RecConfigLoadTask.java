/*
 * Fetches the recharge configuration for the current user id and returns it, without a loading
 * indicator.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.util.UserManager;

import app.api.ReaderWebApi;

/** The recharge configuration; its discount is kept for the order calls. */
public class RecConfigLoadTask extends BaseTask {

    public RecConfigLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        DataRecConfig config = new ReaderWebApi().getRechargeConfig(UserManager.getUserId());
        // A null configuration leaves the previously stored discount untouched, so order calls
        // keep the last known value.
        if (config != null) UserManager.setRecDiscount(config.getDiscount());
        return config;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
