/*
 * Wraps a single Book, exposed only through getBook, with no setter.
 */
package com.pelverix.model.bookdetail;

import com.pelverix.model.Book;

public class BookInfo {
    private Book book;

    public Book getBook() {
        return book;
    }
}
