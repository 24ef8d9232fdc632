/*
 * Resolves a book by id in up to three steps. It tries the local database copy first, then the
 * server's book detail, and then the book the caller supplied if the server call throws.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import app.api.BookApi;

/** A book by id: the shelf copy, else the server's detail; the given book when both fail. */
public class LoadBookByIdTask extends BaseTask {

    private final String bookId;
    private final Book fallback;

    public LoadBookByIdTask(Context context, String bookId, Book fallback) {
        super(context);
        this.bookId = bookId;
        this.fallback = fallback;
    }

    @Override
    protected Object run() throws Exception {
        Book book = new BookDao().getBook(bookId);
        if (book != null) return book;
        try {
            return new BookApi().getBookDetail(bookId, LoadBookByIdTask.class.getName()).getBook();
        } catch (Exception e) {
            // With no fallback given, the server's exception is rethrown, so the task's error path
            // runs instead of a success carrying null.
            if (fallback == null) throw e;
            return fallback;
        }
    }
}
