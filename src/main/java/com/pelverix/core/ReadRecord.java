/*
 * Serializable, cloneable reading position: a book id, a chapter index, a paragraph (showable)
 * index and a character offset within it, plus progress figures and a last-read date string. toStr
 * gives a compact book:chapter,showable,offset key for logs. clone is shallow, which gives an
 * independent copy here because every field is a primitive, a boxed Float or a String, all
 * immutable.
 */
package com.pelverix.core;

import com.core.sdk.core.LogUtil;

import java.io.Serializable;

/** A reading position: chapter, paragraph ("showable") and character offset in it, plus progress. */
public class ReadRecord implements Serializable, Cloneable {
    private String bookID;
    private int chapterIndex;
    private int showableIndex;
    private int indexOfShowable;
    /** open the chapter at its last page */
    private boolean skinToLast;
    /**
     * Boxed, so setProgressOfAll can store null; starts at zero.
     */
    private Float progressOfAll = 0f;
    private int progressOfChapter;
    private String lastReadDate;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public void setShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public int getIndexOfShowable() {
        return indexOfShowable;
    }

    public void setIndexOfShowable(int indexOfShowable) {
        this.indexOfShowable = indexOfShowable;
    }

    public boolean isSkinToLast() {
        return skinToLast;
    }

    public void setSkinToLast(boolean skinToLast) {
        this.skinToLast = skinToLast;
    }

    public Float getProgressOfAll() {
        return progressOfAll;
    }

    public void setProgressOfAll(Float progressOfAll) {
        this.progressOfAll = progressOfAll;
    }

    public int getProgressOfChapter() {
        return progressOfChapter;
    }

    public void setProgressOfChapter(int progressOfChapter) {
        this.progressOfChapter = progressOfChapter;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public String toStr() {
        // Book "b1", chapter 3, showable 7, offset 12 gives "b1:3,7,12".
        return bookID + ":" + chapterIndex + "," + showableIndex + "," + indexOfShowable;
    }

    public void print(String tag) {
        LogUtil.i(tag, "ReadRecord " + toStr() + " progress=" + progressOfAll);
    }

    @Override
    public ReadRecord clone() {
        try {
            // Cannot fail since the class implements Cloneable; the AssertionError only marks the
            // branch as unreachable.
            return (ReadRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
