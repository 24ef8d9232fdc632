/*
 * Collects the chapter ids, sends one purchase request to BookApi, then records the ids in
 * ChapterCache so later availability checks treat them as bought; the book, list and total stay
 * readable through the getters for whoever handles the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.BookApi;

/** Buys the given chapters at the given total price; true once the server took the purchase. */
public class BatchBuyTask extends BaseTask {

    private final Book book;
    private final List<OnLineChapterInfo> purchaseList;
    private final int totalCoin;

    public BatchBuyTask(Context context, Book book, List<OnLineChapterInfo> purchaseList, int totalCoin) {
        super(context);
        this.book = book;
        this.purchaseList = purchaseList;
        this.totalCoin = totalCoin;
    }

    @Override
    protected Object run() throws Exception {
        List<String> ids = new ArrayList<>();
        for (OnLineChapterInfo c : purchaseList) ids.add(c.getId());
        // The VIP flag sent with the purchase is set only when both the book and the current user
        // are VIP.
        boolean vipFree = book.isVip() && UserManager.isVip();
        new BookApi().purchaseChapters(book, UserManager.getUserId(), ids, ApiClient.getChannelId(getContext()), vipFree, false);
        // Reached only when purchaseChapters returned without throwing, so a failed purchase
        // leaves the cache unchanged.
        ChapterCache.addPurchasedChapterIds(ids, book.getBookID());
        return true;
    }

    public Book getBook() {
        return book;
    }

    public List<OnLineChapterInfo> getPurchaseList() {
        return purchaseList;
    }

    public int getTotalCoin() {
        return totalCoin;
    }
}
