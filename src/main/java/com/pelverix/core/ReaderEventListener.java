package com.pelverix.core;

import com.pelverix.model.PageInfoPositionRecord;

/** User actions on the reader view: menu taps and the actions on selected text. */
public interface ReaderEventListener {
    void onToggleMenu();

    void onCopyText(String text);

    /**
     * The record gives the position of the selected text.
     */
    void onAddNote(String text, PageInfoPositionRecord record);

    void onHighLight(String text, PageInfoPositionRecord record);

    void onTranslate(String text);

    void onShareClick(String text);

    void onDeleteRecord(PageInfoPositionRecord record);
}
