package com.pelverix.core.old;

/** Page and loading state of the reader view. */
public interface ReaderStateListener {
    void onPageChanged();

    void onPageRefreshed();

    /** state 2: first page of a book shown; -1: current page laid out again. */
    void onLoadFinished(long state);

    /**
     * Called with true before a chapter is laid out and with false afterwards.
     */
    void onLoadingStateChanged(boolean loading);
}
