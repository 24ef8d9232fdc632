package com.pelverix.core;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

/** What the open reader tells other screens about its book. */
public interface ReaderCallback {
    String getUserID();

    int getCurChapterIndex();

    OnLineChapterInfo getChapterInfoAt(int index);

    /**
     * AudioPlayService plays the book returned here.
     */
    Book getBook();

    int getChapterCount();
}
