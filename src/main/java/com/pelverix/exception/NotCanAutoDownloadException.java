package com.pelverix.exception;

import com.pelverix.model.OnLineChapterInfo;

/** A paid chapter that is not bought yet, so it cannot be downloaded on its own. */
public class NotCanAutoDownloadException extends Exception {
    /**
     * The chapter that stopped the download travels with the exception, stored as given, null
     * included.
     */
    private final OnLineChapterInfo onLineChapterInfo;

    public NotCanAutoDownloadException(OnLineChapterInfo onLineChapterInfo) {
        super("chapter needs to be bought");
        this.onLineChapterInfo = onLineChapterInfo;
    }

    public OnLineChapterInfo getOnLineChapterInfo() {
        return onLineChapterInfo;
    }
}
