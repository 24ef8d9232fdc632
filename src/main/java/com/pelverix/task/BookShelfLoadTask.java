/*
 * Books returned by getMyBooks that are not yet in BookDao are saved with the current time as
 * download time and counted; books already stored locally are left untouched.
 * UserManager.setBookShelfLoaded is called after every run that did not throw, even when the list
 * was null or empty.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import java.util.List;

import app.api.BookApi;

/** Loads the user's shelf from the server into the local database (once). */
public class BookShelfLoadTask extends BaseTask<Void> {

    private int bookCount;

    public BookShelfLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        User user = UserManager.getUser();
        // Without a logged-in user the task fails before any request or database write.
        if (user == null) throw new UserNeverLoginedException("用户未登录");
        List<Book> books = new BookApi().getMyBooks(user.getUserID(), user.getLgaxy(), 1);
        BookDao dao = new BookDao();
        if (books != null) for (Book book : books) {
            if (dao.getBook(book.getBookID()) == null) {
                book.setDownloadTime(System.currentTimeMillis());
                dao.saveBook(book);
                bookCount++;
            }
        }
        UserManager.setBookShelfLoaded();
        return null;
    }

    /** How many books were added to the shelf. */
    public int getBookCount() {
        return bookCount;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
