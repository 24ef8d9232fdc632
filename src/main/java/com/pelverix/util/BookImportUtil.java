package com.pelverix.util;

import android.content.Context;

import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

/** Puts a downloaded book file's book on the shelf. */
public class BookImportUtil {

    public static void importBook(Context context, String path, Book book) {
        // With no file at the path, the book is not put on the shelf.
        if (!new java.io.File(path).isFile()) return;
        book.setDownloadStatus(1);
        book.setDownloadTime(System.currentTimeMillis());
        new BookDao().saveBook(book);
    }
}
