package com.pelverix.core.old;

import android.util.SparseArray;

import com.core.sdk.utils.DateUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An open book for the reader view: its chapter list, the paragraphs of each chapter (read from
 * the chapter files), the reader style, the current position and the user's notes and highlights.
 */
public class ChapterHelper {
    /**
     * These marks are static and shared by every instance; they are kept while the same book is
     * reopened.
     */
    private static final List<PageInfoPositionRecord> records = new ArrayList<>();
    private static PageInfoPositionRecord jumpPosition;
    private static ChapterHelper current;

    private final Book book;
    private final List<ChapterInfo> chapters;
    private ReaderStyle readerStyle;
    private ReadRecord readRecord;
    private int endShowableIndex;
    private boolean atChapterEnd;
    private final SparseArray<ArrayList<PageContentItem>> items = new SparseArray<>();
    private final SparseArray<String> comments = new SparseArray<>();

    public ChapterHelper(Book book, List<ChapterInfo> chapters, ReaderStyle readerStyle, ReadRecord readRecord) {
        this.book = book;
        this.chapters = chapters;
        this.readerStyle = readerStyle != null ? readerStyle : new ReaderStyle();
        // This must come after book and chapters are set, because jumpTo reads both.
        jumpTo(readRecord);
        synchronized (ChapterHelper.class) {
            // Saved marks are loaded only when a different book, or no book, was open before.
            // Reopening the same book keeps the list in memory without duplicates. Marks of an
            // earlier book stay in the list, and getRecords filters by book id.
            if (current == null || !book.getBookID().equals(current.book.getBookID())) {
                for (PageInfoPositionRecord r : new PageInfoPositionRecordDao().getRecords(book.getBookID())) {
                    addRecord(r);
                }
            }
            current = this;
        }
    }

    /** The book last opened in the reader, for its other screens (directory, search); null once released. */
    public static synchronized ChapterHelper getCurrent() {
        return current;
    }

    public static synchronized void releaseAll() {
        records.clear();
        jumpPosition = null;
        current = null;
    }

    /** The next reload of the current page opens at this record; it is also shown as a mark. */
    public static synchronized void setJumpPosition(PageInfoPositionRecord record) {
        jumpPosition = record;
        // The jump target is also added to the marks.
        addRecord(record);
    }

    public static synchronized PageInfoPositionRecord takeJumpPosition() {
        // The position is given out once; later calls get null until it is set again.
        PageInfoPositionRecord r = jumpPosition;
        jumpPosition = null;
        return r;
    }

    /** A note (action type 1) or highlight (2) to mark on the pages. */
    public static synchronized void addRecord(PageInfoPositionRecord record) {
        // Null records and records equal to one already held are skipped.
        if (record != null && !records.contains(record)) {
            records.add(record);
        }
    }

    /** The live marks of a chapter, or of the whole book for a negative index. */
    public static synchronized List<PageInfoPositionRecord> getRecords(String bookId, int chapterIndex) {
        List<PageInfoPositionRecord> list = new ArrayList<>();
        for (PageInfoPositionRecord r : records) {
            // Records with op state 2 are left out. A null bookId matches every book.
            if (r.getOpState() != 2 && (chapterIndex < 0 || r.getChapterIndex() == chapterIndex) && (bookId == null || bookId.equals(r.getBookId()))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The saved text of a chapter, or null when it is not on the device. */
    public static String loadText(Book book, String chapterId) {
        try {
            File f = new File(PathUtil.getChapterFilePath(book.getBookID(), chapterId));
            // The text is read as UTF-8, and any read failure gives null, just like a missing
            // file.
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public Book getBook() {
        return book;
    }

    public List<ChapterInfo> getChapterInfos() {
        return chapters;
    }

    public int getChapterSize() {
        return chapters == null ? 0 : chapters.size();
    }

    public String getChapterId(int index) {
        return index >= 0 && index < getChapterSize() ? chapters.get(index).getId() : null;
    }

    public String getChapterTitle(int index) {
        // Out-of-range indexes give "" here, while getChapterId gives null.
        return index >= 0 && index < getChapterSize() ? chapters.get(index).getTitle() : "";
    }

    public String getChapterTitle() {
        return getChapterTitle(readRecord.getChapterIndex());
    }

    public boolean isFirstChapter() {
        return readRecord.getChapterIndex() <= 0;
    }

    public boolean isLastChapter() {
        // With no chapters, index 0 counts as the last chapter.
        return readRecord.getChapterIndex() >= getChapterSize() - 1;
    }

    public boolean isAtBookEnd() {
        return atChapterEnd && isLastChapter();
    }

    public ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    public void setReaderStyle(ReaderStyle readerStyle) {
        if (readerStyle != null) {
            this.readerStyle = readerStyle;
        }
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public ArrayList<PageContentItem> getContentItems() {
        return getChapterItems(readRecord.getChapterIndex());
    }

    /** Title, paragraphs, then the comments line; a reload item when the text is missing. */
    public synchronized ArrayList<PageContentItem> getChapterItems(int index) {
        // Only chapters whose text loaded are cached, so a missing text is retried on every call.
        ArrayList<PageContentItem> list = items.get(index);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        String title = getChapterTitle(index);
        // A blank title becomes the chapter number: index 0 gives "第1章". Each item's third
        // argument is its place in the list.
        list.add(new PageContentItem(PageContentItem.TYPE_TITLE, title == null || title.trim().isEmpty() ? "第" + (index + 1) + "章" : title.trim(), 0, 0));
        String text = loadText(book, getChapterId(index));
        if (text == null) {
            list.add(new PageContentItem(PageContentItem.TYPE_RELOAD, "本章内容未加载，点击此处重新加载", 1, 0));
        } else {
            for (String p : text.split("\n")) {
                // Removing \r handles CRLF files. Full-width spaces become plain spaces so that
                // trim removes them, and empty lines are dropped. The two full-width spaces added
                // below shift every offset in the paragraph by 2.
                p = p.replace("\r", "").replace("\u3000", " ").trim();
                if (p.length() > 0) {
                    list.add(new PageContentItem(PageContentItem.TYPE_TEXT, "\u3000\u3000" + p, list.size(), 0));
                }
            }
            // The comments line follows only text that loaded.
            if (comments.get(index) != null) {
                list.add(new PageContentItem(PageContentItem.TYPE_COMMENTS, comments.get(index), list.size(), 0));
            }
            items.put(index, list);
        }
        return list;
    }

    /** Shown at the chapter end from its next layout on. */
    public synchronized void setChapterCommentCount(int chapterIndex, int count, int awardUserTotal) {
        comments.put(chapterIndex, "本章评论 " + count + " 条 · " + awardUserTotal + " 人打赏");
        // The cached layout is dropped so that the next getChapterItems includes the line.
        items.remove(chapterIndex);
    }

    public void jumpTo(ReadRecord record) {
        if (record == null) {
            record = new ReadRecord();
        }
        // The caller's record is changed in place and becomes the reader's own record.
        record.setBookID(book.getBookID());
        // The index is clamped to the chapter list. With 10 chapters, 12 becomes 9 and -1 becomes
        // 0; with none it becomes 0.
        record.setChapterIndex(Math.max(0, Math.min(record.getChapterIndex(), getChapterSize() - 1)));
        readRecord = record;
    }

    /** Moves to the start of the record's range. */
    public void setPositionRecord(PageInfoPositionRecord record) {
        // Only chapter, paragraph and offset carry over; progress starts from the defaults.
        ReadRecord r = new ReadRecord();
        r.setChapterIndex(record.getChapterIndex());
        r.setShowableIndex(record.getPageStartShowableIndex());
        r.setIndexOfShowable(record.getPageStartIndexOfShowable());
        jumpTo(r);
    }

    /** Called by the reader view when it shows a page. */
    public void onPageShown(PageInfo page, boolean lastOfChapter) {
        // Cloning keeps the date change below out of the page's own record.
        ReadRecord r = page.getCurReadRecord().clone();
        r.setLastReadDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        readRecord = r;
        endShowableIndex = page.getCurPPR().getEndShowableIndex();
        atChapterEnd = lastOfChapter;
    }
}
