/*
 * Holds one book's reading position and the book's details. The constructor fixes the position
 * fields, and the setters fill in the title, author, cover, file link, size and score later. No
 * getters are declared, so nothing here reads the values back.
 */
package com.pelverix.model;

/** A book's reading progress as uploaded to (and listed by) the cloud shelf. */
public class UpdateProgressParam {
    private String bookId;
    private int chapterIndex;
    private int progressOfChapter;
    /**
     * The position within the whole book is a float, while the position within the chapter is an
     * int.
     */
    private float progressOfAll;
    private String lastReadDate;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverURL;
    private String ebookURL;
    private long bookSize;
    private int bookScore;
    /**
     * This field is separate from bookId and differs only in case. The constructor sets bookId,
     * and only setBookid sets this one, so either can be left null.
     */
    private String bookid;

    public UpdateProgressParam(String bookId, int chapterIndex, int progressOfChapter, float progressOfAll,
                               String lastReadDate) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.progressOfChapter = progressOfChapter;
        this.progressOfAll = progressOfAll;
        this.lastReadDate = lastReadDate;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    public void setEbookURL(String ebookURL) {
        this.ebookURL = ebookURL;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public void setBookScore(int bookScore) {
        this.bookScore = bookScore;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }
}
