/*
 * Wraps a book list that is set once in the constructor and stored without copying.
 */
package com.pelverix.model.resp;

import com.pelverix.model.Book;

import java.util.List;

public class LstBook {
    private final List<Book> books;

    public LstBook(List<Book> books) {
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }
}
