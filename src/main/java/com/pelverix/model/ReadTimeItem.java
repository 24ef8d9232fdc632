package com.pelverix.model;

/** Seconds read in a book, logged at a time ("yyyy-MM-dd HH:mm:ss"); sent in AddReadTime "items". */
public class ReadTimeItem {
    private String bookId;
    /**
     * Seconds, not milliseconds; for example, 90 is a minute and a half.
     */
    private int readTime;
    private String time;

    public ReadTimeItem(String bookId, int readTime, String time) {
        this.bookId = bookId;
        this.readTime = readTime;
        this.time = time;
    }
}
