/*
 * Callers set the price override and buyParam before the task runs. buy walks the range once,
 * gathering the unbought paid chapters and, separately, the chapters without local text, then
 * sends one purchase under the account's name. getPayGoldNum and getDownloadChapters then report
 * the charge and what is left to download.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.BookApi;

/**
 * Buys a run of chapters for download: from the chapter at dataIndex, as many as the buy parameter
 * says (all when it is not a number). Chapters not yet bought are paid for in one purchase unless
 * the price was set to 0; the ones not on the device are then the ones to download.
 */
public class BatchDownloadAllTask extends AccountAuthenticatedTask {

    private final Book book;
    private final List<OnLineChapterInfo> chapters;
    private final int dataIndex;
    private final List<OnLineChapterInfo> downloadChapters = new ArrayList<>();
    private Integer price;
    private int payGoldNum;
    private String buyParam;

    public BatchDownloadAllTask(Context context, Book book, List<OnLineChapterInfo> chapters, int dataIndex) {
        super(context);
        this.book = book;
        this.chapters = chapters;
        this.dataIndex = dataIndex;
    }

    @Override
    public Object run(Account account) throws Exception {
        return buy(account);
    }

    public Boolean buy(Account account) throws Exception {
        // A buyParam of only digits sets the count, so "20" covers 20 chapters; null or anything
        // else covers the whole list.
        int count = buyParam != null && buyParam.matches("\\d+") ? Integer.parseInt(buyParam) : chapters.size();
        List<String> bought = ChapterCache.getBoughtChapterIds(getBookId());
        List<String> toBuy = new ArrayList<>();
        int total = 0;
        // For example dataIndex 5, count 10 and 12 chapters visit indexes 5 to 11; a negative
        // dataIndex starts at 0 but still ends at dataIndex + count.
        for (int i = Math.max(0, dataIndex); i < chapters.size() && i < dataIndex + count; i++) {
            OnLineChapterInfo c = chapters.get(i);
            if (c.getCoin() > 0 && !bought.contains(c.getId())) {
                toBuy.add(c.getId());
                total += c.getCoin();
            }
            // Every chapter in the range is checked, free or bought, so owned chapters missing on
            // the device are downloaded too.
            if (ChapterHelper.loadText(book, c.getId()) == null) downloadChapters.add(c);
        }
        // A price set through setPrice replaces the summed coins, so setPrice(0) skips the
        // purchase while the download list is still filled.
        payGoldNum = price != null ? price : total;
        if (payGoldNum > 0 && !toBuy.isEmpty()) {
            boolean vipFree = book.isVip() && UserManager.isVip();
            new BookApi().purchaseChapters(book, account.name, toBuy, ApiClient.getChannelId(getContext()), vipFree, book.isNeedBuyAll());
            ChapterCache.addPurchasedChapterIds(toBuy, getBookId());
        }
        return true;
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return book.getBookID();
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPayGoldNum() {
        return payGoldNum;
    }

    public List<OnLineChapterInfo> getDownloadChapters() {
        return downloadChapters;
    }

    public void setBuyParam(String buyParam) {
        this.buyParam = buyParam;
    }
}
