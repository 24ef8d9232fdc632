package com.pelverix.model;

import java.io.Serializable;

/**
 * A passage of a book between two positions (showable index, index within it): a page's text
 * for speech, or a mark (actionType 1 note, 2 highlight) with its remark. opState is the sync
 * state of a mark (0 saved, 2 deleted).
 */
public class PageInfoPositionRecord implements Serializable {
    /**
     * Changing this makes passages serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String rid;
    private String bookId;
    private String bookTitle;
    private String bookAuthor;
    private String bookCoverUrl;
    /**
     * This is text here, while Book.getBookFrom() is an int, so convert it when copying from a
     * Book.
     */
    private String bookFrom;
    private int chapterIndex;
    private String chapterTitle;
    /**
     * The start position is a pair: the showable's index, then the index inside it. Compare the
     * showable index first, so (3, 10) comes before (4, 0).
     */
    private int pageStartShowableIndex;
    private int pageStartIndexOfShowable;
    /**
     * The end uses the same pair form and may lie in a later showable than the start, for example
     * from (3, 40) to (5, 2).
     */
    private int endShowableIndex;
    private int endIndexOfShowable;
    private String content;
    private String originalText;
    private String remarksText;
    private int actionType;
    private int opState;
    private long createTime;
    private long lastModifyTime;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public int getPageStartShowableIndex() {
        return pageStartShowableIndex;
    }

    public void setPageStartShowableIndex(int pageStartShowableIndex) {
        this.pageStartShowableIndex = pageStartShowableIndex;
    }

    public int getPageStartIndexOfShowable() {
        return pageStartIndexOfShowable;
    }

    public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) {
        this.pageStartIndexOfShowable = pageStartIndexOfShowable;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public void setEndShowableIndex(int endShowableIndex) {
        this.endShowableIndex = endShowableIndex;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }

    public void setEndIndexOfShowable(int endIndexOfShowable) {
        this.endIndexOfShowable = endIndexOfShowable;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getRemarksText() {
        return remarksText;
    }

    public void setRemarksText(String remarksText) {
        this.remarksText = remarksText;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
