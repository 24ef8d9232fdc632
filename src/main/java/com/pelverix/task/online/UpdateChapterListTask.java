/*
 * Refetches the book's chapter list into ChapterCache and returns it. When the list has grown past
 * the caller's known count and the book is on the shelf, it stores the last chapter's order on the
 * book and saves it.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

/** Fetches a book's chapter list again and records its newest chapter on the shelf copy. */
public class UpdateChapterListTask extends BaseTask {

    private final Book book;
    private final long currentMaxChapterIndex;

    public UpdateChapterListTask(Context context, Book book, long currentMaxChapterIndex) {
        super(context);
        this.book = book;
        this.currentMaxChapterIndex = currentMaxChapterIndex;
    }

    @Override
    protected Object run() throws Exception {
        List<OnLineChapterInfo> list = ChapterCache.refreshChapterInfoList(book.getBookID());
        BookDao dao = new BookDao();
        // For example, with currentMaxChapterIndex 100, a list of 101 chapters triggers the save
        // and a list of 100 doesn't. Books missing from the database are never written.
        if (list != null && !list.isEmpty() && list.size() > currentMaxChapterIndex && dao.getBook(book.getBookID()) != null) {
            book.setLastUpdateChapterOrder(list.get(list.size() - 1).getOrder());
            dao.saveBook(book);
        }
        return list;
    }
}
