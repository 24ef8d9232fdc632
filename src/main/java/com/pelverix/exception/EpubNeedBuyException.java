package com.pelverix.exception;

/** A chapter of a paid EPUB book was reached before the book was bought. */
public class EpubNeedBuyException extends Exception {
    private final int chapterIndex;

    public EpubNeedBuyException(int chapterIndex) {
        super("chapter " + chapterIndex + " needs the book bought");
        // The index is kept apart from the message, so handlers read it without parsing text.
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
