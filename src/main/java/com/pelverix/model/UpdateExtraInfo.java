package com.pelverix.model;

/** A book's chapter count as the server last gave it. */
public class UpdateExtraInfo {
    private String bookId;
    private int chapterCount;

    /**
     * This is the only way to fill one, and neither field can change afterwards.
     */
    public static UpdateExtraInfo getInstance(String bookId, int chapterCount) {
        UpdateExtraInfo info = new UpdateExtraInfo();
        info.bookId = bookId;
        info.chapterCount = chapterCount;
        return info;
    }
}
