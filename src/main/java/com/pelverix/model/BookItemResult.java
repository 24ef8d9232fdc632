/*
 * Exposes a books list of BookItem read through getBooks; nothing here assigns it.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

public class BookItemResult {
    private List<BookItem> books;

    public List<BookItem> getBooks() {
        return books;
    }
}
