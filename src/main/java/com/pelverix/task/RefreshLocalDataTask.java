/*
 * Collects the ids of all non-imported shelf books and fetches their details from the server in
 * one request. Each fresh copy is saved over its stored one. Returns false when there are no ids
 * or the server gives null, and true otherwise.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

import app.api.BookApi;

/** Refreshes the shelf books' details from the server, keeping their local shelf fields. */
public class RefreshLocalDataTask extends BaseTask<Boolean> {

    public RefreshLocalDataTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        BookDao dao = new BookDao();
        List<String> ids = new ArrayList<>();
        for (Book book : dao.getAllBooks()) if (!book.isImportedBook()) ids.add(book.getBookID());
        if (ids.isEmpty()) return false;
        // Ids are sent comma-joined, e.g. two books 12 and 34 become "12,34".
        List<Book> fresh = new BookApi().getBookInfos(String.join(",", ids));
        if (fresh == null) return false;
        for (Book book : fresh) {
            Book old = dao.getBook(book.getBookID());
            // A returned book no longer in the database is skipped, so the refresh never adds
            // books to the shelf.
            if (old == null) continue;
            // Download time, group and primary category are copied from the stored book so the
            // server copy doesn't overwrite them.
            book.setDownloadTime(old.getDownloadTime());
            book.setGroupId(old.getGroupId());
            book.setPrimaryCategory(old.getPrimaryCategory());
            dao.saveBook(book);
        }
        return true;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
