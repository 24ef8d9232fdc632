package com.pelverix.core;

import com.pelverix.model.OnLineChapterInfo;

/** One entry of a book's chapter list; the online info is null for local books. */
public class ChapterInfo {
    /**
     * The id names the chapter's saved text file (see ChapterHelper.loadText); the title may be
     * blank.
     */
    private final String id;
    private final String title;
    private final OnLineChapterInfo onLineChapterInfo;

    public ChapterInfo(String id, String title, OnLineChapterInfo onLineChapterInfo) {
        this.id = id;
        this.title = title;
        this.onLineChapterInfo = onLineChapterInfo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public OnLineChapterInfo getOnLineChapterInfo() {
        return onLineChapterInfo;
    }
}
