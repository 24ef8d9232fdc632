/*
 * Holds a discussion circle's id, description, title, cover address and post count. The
 * constructor sets all five, and they never change after that. Only the description and title can
 * be read back. The cartoon flag is the one value that can change, through its setter.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A book's discussion circle. */
public class BookClub implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bookId;
    private String bookDesc;
    private String bookTitle;
    private String bookCoverURL;
    private int postCount;
    /**
     * False from construction until setCartoon is called; the constructor has no parameter for it.
     */
    private boolean cartoon;

    public BookClub(String bookId, String bookDesc, String bookTitle, String bookCoverURL, int postCount) {
        this.bookId = bookId;
        this.bookDesc = bookDesc;
        this.bookTitle = bookTitle;
        this.bookCoverURL = bookCoverURL;
        this.postCount = postCount;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public boolean isCartoon() {
        return cartoon;
    }

    public void setCartoon(boolean cartoon) {
        this.cartoon = cartoon;
    }
}
