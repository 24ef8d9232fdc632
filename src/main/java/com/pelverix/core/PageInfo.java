/*
 * Describes one laid-out reader page built from a non-empty list of content items. The constructor
 * takes the page's start position from the first item as a ReadRecord, and its span from the first
 * and last items as a PageInfoPositionRecord. getQueueText splits title and text items into
 * sentence records for speech, each with its own range, and the has-based queries tell which kinds
 * of item the page holds. The rendered bitmap is attached later through setBitmap.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.PageContentItem;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/** One laid-out page: its paragraph parts, its start record and its range. */
public class PageInfo {
    /**
     * Characters that close a sentence in getQueueText; each one stays at the end of its sentence.
     */
    private static final String SENTENCE_ENDS = "。！？!?；;…\n";

    private final String chapterId;
    private final ReadRecord curReadRecord = new ReadRecord();
    private final PageInfoPositionRecord curPPR = new PageInfoPositionRecord();
    private final ArrayList<PageContentItem> contentList;
    private final boolean full;
    /**
     * Null until setBitmap is called.
     */
    private Bitmap bitmap;

    public PageInfo(String bookId, int chapterIndex, String chapterId, ArrayList<PageContentItem> contentList, boolean full) {
        this.chapterId = chapterId;
        this.contentList = contentList;
        this.full = full;
        // contentList must not be empty: get(0) throws on an empty list.
        PageContentItem first = contentList.get(0);
        PageContentItem last = contentList.get(contentList.size() - 1);
        curReadRecord.setBookID(bookId);
        curReadRecord.setChapterIndex(chapterIndex);
        curReadRecord.setShowableIndex(first.getShowableIndex());
        curReadRecord.setIndexOfShowable(first.getStart());
        // The end offset is exclusive: a last item starting at 10 with 5 characters ends at 15.
        setRange(curPPR, chapterIndex, first.getShowableIndex(), first.getStart(), last.getShowableIndex(), last.getStart() + last.getText().length());
    }

    static void setRange(PageInfoPositionRecord r, int chapterIndex, int startShowable, int startIndex, int endShowable, int endIndex) {
        r.setChapterIndex(chapterIndex);
        r.setPageStartShowableIndex(startShowable);
        r.setPageStartIndexOfShowable(startIndex);
        r.setEndShowableIndex(endShowable);
        r.setEndIndexOfShowable(endIndex);
    }

    public String getChapterId() {
        return chapterId;
    }

    public ReadRecord getCurReadRecord() {
        return curReadRecord;
    }

    public PageInfoPositionRecord getCurPPR() {
        return curPPR;
    }

    public ArrayList<PageContentItem> getContentList() {
        return contentList;
    }

    public boolean isFull() {
        return full;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The page's title and text cut into sentences, in reading order, for speech. */
    public Queue<PageInfoPositionRecord> getQueueText() {
        // Unbounded queue whose poll order is reading order.
        Queue<PageInfoPositionRecord> queue = new LinkedBlockingQueue<>();
        for (PageContentItem item : contentList) {
            // Reload and comments items are skipped, so only title and body text are spoken.
            if (item.getType() != PageContentItem.TYPE_TITLE && item.getType() != PageContentItem.TYPE_TEXT) {
                continue;
            }
            String t = item.getText();
            int from = 0;
            for (int i = 0; i < t.length(); i++) {
                // The last character also closes a sentence, so trailing text with no end mark is
                // still queued.
                if (i == t.length() - 1 || SENTENCE_ENDS.indexOf(t.charAt(i)) >= 0) {
                    String sentence = t.substring(from, i + 1);
                    // Whitespace-only pieces are dropped, but from still moves past them.
                    if (sentence.trim().length() > 0) {
                        PageInfoPositionRecord r = new PageInfoPositionRecord();
                        // Item start plus offsets, end exclusive: for an item starting at 0 with
                        // text "Hi! Yo", '!' at i=2 gives "Hi!" as 0 to 3, then the last character
                        // at i=5 gives " Yo" as 3 to 6.
                        setRange(r, curReadRecord.getChapterIndex(), item.getShowableIndex(), item.getStart() + from, item.getShowableIndex(), item.getStart() + i + 1);
                        r.setContent(sentence);
                        queue.add(r);
                    }
                    from = i + 1;
                }
            }
        }
        return queue;
    }

    private boolean has(int type) {
        for (PageContentItem item : contentList) {
            if (item.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any comments item is on the page.
     */
    public boolean hasGrantAndComments() {
        return has(PageContentItem.TYPE_COMMENTS);
    }

    public boolean hasOnlyChapterComments() {
        // True for a page that holds the comments line but no title and no body text.
        return has(PageContentItem.TYPE_COMMENTS) && !has(PageContentItem.TYPE_TEXT) && !has(PageContentItem.TYPE_TITLE);
    }

    /**
     * Joins every item's text, non-text items included, each followed by a newline.
     */
    public String getContentTextContainsImgTag() {
        StringBuilder sb = new StringBuilder();
        for (PageContentItem item : contentList) {
            sb.append(item.getText()).append('\n');
        }
        return sb.toString();
    }
}
