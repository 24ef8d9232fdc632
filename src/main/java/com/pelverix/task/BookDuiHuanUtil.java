package com.pelverix.task;

import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

/** A shelf book's limited free period (from a redeem code or a promotion). */
public class BookDuiHuanUtil {

    public static boolean hasFree(String bookId) {
        // The book is free only while the end time is still ahead; a book not on the shelf gives
        // 0, so false.
        return getExpireTime(bookId) > System.currentTimeMillis();
    }

    /** When the free period ends (epoch ms), 0 for none. */
    public static long getExpireTime(String bookId) {
        Book book = new BookDao().getBook(bookId);
        return book == null ? 0 : book.getFreeEndTime();
    }
}
