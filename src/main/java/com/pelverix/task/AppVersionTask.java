package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.AppVersion;
import com.pelverix.service.SettingService;

import app.api.BookApi;

/** Asks the server for a newer app version than this one. */
public class AppVersionTask extends BaseTask<AppVersion> {

    public AppVersionTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        // The version code is sent as a string; the result is the server's AppVersion answer.
        return new BookApi().getAppUpdate(String.valueOf(SettingService.getVersionCode()));
    }
}
