package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import app.api.ReaderWebApi;

/** The share address the server gives for a page address. */
public class ShareUrlTask extends BaseTask {

    private final String url;

    public ShareUrlTask(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected Object run() throws Exception {
        // The page address is passed as given, and the server's answer is returned unchanged.
        return new ReaderWebApi().getShareUrl(url);
    }
}
