/*
 * Asks the forum API for the number of unread community messages and returns it as the task
 * result, without a loading indicator.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import app.api.ForumApi;

/** The number of unread community messages. */
public class SocialUnreadTask extends BaseTask<Integer> {

    public SocialUnreadTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return new ForumApi().getUnreadMsgCount();
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
