package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import app.api.BookApi;

/**
 * Opens a book for the reader: its chapter list, the position to start at, and the text of that
 * chapter (fetched when it is free or bought and not yet on the device). The result is the
 * ChapterHelper the reader view shows.
 */
public class BookOpenInitTask extends BaseTask {

    private static String lastOpenedBookId;

    private Book book;
    private final ReaderStyle readerStyle;
    private ReadRecord readRecord;
    private int searchStart = -1;
    private final boolean firstLoad;
    private AwardInfo awardInfo;
    private ChapterHelper resultHelper;
    private boolean keepLoading;

    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, ReadRecord readRecord, boolean showErrorDialog) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.readRecord = readRecord;
        this.firstLoad = !book.getBookID().equals(lastOpenedBookId);
    }

    /** Opens at a search hit: the chapter and the character offset in its text. */
    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, int chapterIndex, int start) {
        this(context, book, readerStyle, null, false);
        readRecord = new ReadRecord();
        readRecord.setChapterIndex(chapterIndex);
        searchStart = start;
    }

    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, Bookmark bookmark) {
        this(context, book, readerStyle, GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(bookmark), ReadRecord.class), false);
    }

    @Override
    protected Object run() throws Exception {
        String bookId = book.getBookID();
        Book saved = new BookDao().getBook(bookId);
        if (saved != null) book = saved;
        if (firstLoad) {
            try {
                awardInfo = new BookApi().getBookAwardInfo(bookId, true);
            } catch (Exception e) {
                handleException(e);
            }
        }
        List<OnLineChapterInfo> online = ChapterCache.getChapterInfoList(bookId);
        List<ChapterInfo> chapters = new ArrayList<>();
        for (int i = 0; i < online.size(); i++)
            chapters.add(new ChapterInfo(online.get(i).getId(), "第" + (i + 1) + "章", online.get(i)));
        if (readRecord == null) readRecord = ReadRecordHelper.getReadRecord(bookId);
        resultHelper = new ChapterHelper(book, chapters, readerStyle, readRecord);
        readRecord = resultHelper.getReadRecord();
        if (chapters.isEmpty()) return resultHelper;
        OnLineChapterInfo current = online.get(readRecord.getChapterIndex());
        String text = ChapterHelper.loadText(book, current.getId());
        if (text == null && ChapterCache.checkStatus(current, book, current.getCoin()) == ChapterCache.STATUS_AVAILABLE) {
            try {
                ChapterDownloadTask.fetch(current, UserManager.getUserId(), book);
                text = ChapterHelper.loadText(book, current.getId());
            } catch (Exception e) {
                handleException(e);
            }
        }
        keepLoading = text == null;
        if (text != null && searchStart > 0) {
            int lineStart = text.lastIndexOf('\n', Math.min(searchStart, text.length()) - 1) + 1;
            int paragraph = 1;
            for (String p : text.substring(0, lineStart).split("\n"))
                if (!p.replace('\u3000', ' ').trim().isEmpty()) paragraph++;
            readRecord.setShowableIndex(paragraph);
            String head = text.substring(lineStart, Math.min(searchStart, text.length())).replace('\u3000', ' ');
            readRecord.setIndexOfShowable(2 + head.replaceAll("^\\s+", "").length());
        }
        lastOpenedBookId = bookId;
        return resultHelper;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public Book getLoadedBook() {
        return book;
    }

    public AwardInfo getAwardInfo() {
        return awardInfo;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public ChapterHelper getResultHelper() {
        return resultHelper;
    }

    /** The chapter's text is not on the device yet (it must be bought or is still coming). */
    public boolean needKeepLoading() {
        return keepLoading;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
