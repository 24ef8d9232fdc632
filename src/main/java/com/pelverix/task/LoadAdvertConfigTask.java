/*
 * Fetches the advert configuration from the reader web API when the task runs in the background
 * and returns the server's answer as the result, without a loading indicator.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.resp.RespAdvertConfig;

import app.api.ReaderWebApi;

/** Whether ads are shown to this user. */
public class LoadAdvertConfigTask extends BaseTask<RespAdvertConfig> {

    public LoadAdvertConfigTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return new ReaderWebApi().getAdvertConfig();
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
