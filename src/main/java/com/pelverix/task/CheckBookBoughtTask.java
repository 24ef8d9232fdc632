/*
 * Sends the current user id from UserManager and the book id to BookApi.checkBuyBook and returns
 * its answer as the result; the loading display is turned off for this check.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.util.UserManager;

import app.api.BookApi;

/** Whether the user bought the whole book. */
public class CheckBookBoughtTask extends BaseTask<Boolean> {

    private final String bookId;

    public CheckBookBoughtTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        return new BookApi().checkBuyBook(UserManager.getUserId(), bookId);
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
