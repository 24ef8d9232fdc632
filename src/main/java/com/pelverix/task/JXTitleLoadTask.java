package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import app.api.BookApi;

/** The advert title (icon and landing) shown in the reader. */
public class JXTitleLoadTask extends BaseTask {

    public JXTitleLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return new BookApi().getAdvertContent(1);
    }

    @Override
    protected boolean isShowLoading() {
        // Runs without a loading dialog, so the user never waits on this advert.
        return false;
    }
}
