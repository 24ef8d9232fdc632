package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the book is on the shelf (in the database); for a shelf book it also collects the
 * chapters that are free or bought but not yet on the device.
 */
public class BookExistsCheckTask extends BaseTask {

    private final Book book;
    private final List<OnLineChapterInfo> pendingChapters = new ArrayList<>();

    public BookExistsCheckTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    public Object run() throws Exception {
        return checkExists();
    }

    /**
     * Call this once per task, because pendingChapters is appended to and never cleared.
     */
    public Boolean checkExists() throws Exception {
        // When the book is not on the shelf, this returns false and the pending list stays empty.
        if (!existsInDb()) return false;
        List<String> bought = ChapterCache.getBoughtChapterIds(book.getBookID());
        for (OnLineChapterInfo c : ChapterCache.getChapterInfoList(book.getBookID())) {
            // A chapter is pending when it is free (coin 0 or less) or bought, and no text is
            // saved on the device yet.
            if ((c.getCoin() <= 0 || bought.contains(c.getId())) && ChapterHelper.loadText(book, c.getId()) == null)
                pendingChapters.add(c);
        }
        return true;
    }

    public boolean existsInDb() {
        return new BookDao().getBook(book.getBookID()) != null;
    }

    public List<OnLineChapterInfo> getPendingChapters() {
        return pendingChapters;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
