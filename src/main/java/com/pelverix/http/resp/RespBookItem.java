/*
 * Wraps a list of book items under the field name books.
 */
package com.pelverix.http.resp;

import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

public class RespBookItem {
    private List<BookItem> books;

    public List<BookItem> getBooks() {
        return books;
    }
}
