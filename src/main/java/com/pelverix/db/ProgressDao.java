/*
 * Keeps one reader style row under the fixed id "default": each save replaces it, and
 * getReaderStyle returns null until the first save.
 */
package com.pelverix.db;

import com.pelverix.core.ReaderStyle;

/** Keeps the reader's style (one row). */
public class ProgressDao {

    public void saveReaderStyle(ReaderStyle style) {
        DbHelper.save(DbHelper.READER_STYLE, "default", style);
    }

    public void save(ReaderStyle style) {
        saveReaderStyle(style);
    }

    public ReaderStyle getReaderStyle() {
        return DbHelper.load(DbHelper.READER_STYLE, "default", ReaderStyle.class);
    }
}
