/*
 * Requires a logged-in user, whose id and getLgaxy value go with the book's id, VIP flag and
 * request id to BookApi.purchaseBook; whatever that returns is the task's result, and a missing
 * user throws UserNeverLoginedException before any request.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import app.api.BookApi;

/** Buys a whole book for the given number of coins. */
public class BuyBookTask extends BaseTask<Boolean> {

    private final Book book;
    private final int goldCoin;

    public BuyBookTask(Context context, Book book, int goldCoin) {
        super(context);
        this.book = book;
        this.goldCoin = goldCoin;
    }

    @Override
    protected Object run() throws Exception {
        User user = UserManager.getUser();
        if (user == null) throw new UserNeverLoginedException("用户未登录");
        return new BookApi().purchaseBook(book.getBookID(), user.getUserID(), user.getLgaxy(), goldCoin, book.isVip(),
                book.getRequestId(), book);
    }
}
