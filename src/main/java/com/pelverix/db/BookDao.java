/*
 * Stores books as JSON rows in DbHelper's book table, keyed by book id, so saving a book whose id
 * is already stored replaces that row.
 */
package com.pelverix.db;

import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

public class BookDao {

    public Book getBook(String bookId) {
        return DbHelper.load(DbHelper.BOOK, bookId, Book.class);
    }

    public void saveBook(Book book) {
        DbHelper.save(DbHelper.BOOK, book.getBookID(), book);
    }

    public List<Book> getBooksByIds(List<String> ids) {
        List<Book> books = new ArrayList<>();
        for (String id : ids) {
            Book book = getBook(id);
            // Ids with no stored book are skipped, so the result may be shorter than ids.
            if (book != null) books.add(book);
        }
        return books;
    }

    /** The shelf, most recently saved first. */
    public List<Book> getAllBooks() {
        return DbHelper.query(DbHelper.BOOK, Book.class, null);
    }
}
