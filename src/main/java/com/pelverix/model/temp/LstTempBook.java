/*
 * Holds a book list and turns it into an LstBook that shares the same list.
 */
package com.pelverix.model.temp;

import com.pelverix.model.Book;
import com.pelverix.model.resp.LstBook;

import java.util.List;

public class LstTempBook {
    private List<Book> books;

    public LstBook toLstBook() {
        return new LstBook(books);
    }
}
