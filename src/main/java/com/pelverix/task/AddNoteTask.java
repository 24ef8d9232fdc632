/*
 * run builds one PageInfoPositionRecord from the current read position, saves it through
 * PageInfoPositionRecordDao, then registers it with ChapterHelper and returns true. isShowLoading
 * returns false, so the task asks for no loading indicator.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

/** Saves a note on the page being read (its chapter, its text as the note's content and original text, no remark) and marks it in the reader. */
public class AddNoteTask extends BaseTask<Boolean> {

    private final ReadRecord record;
    private final String bookId;
    private final String chapterName;
    private final String content;

    public AddNoteTask(Context context, ReadRecord record, String bookId, String chapterName, String content) {
        super(context);
        this.record = record;
        this.bookId = bookId;
        this.chapterName = chapterName;
        this.content = content;
    }

    @Override
    protected Object run() throws Exception {
        PageInfoPositionRecord note = new PageInfoPositionRecord();
        note.setBookId(bookId);
        note.setChapterIndex(record.getChapterIndex());
        // The page start is stored as two indexes taken from the ReadRecord: which showable item
        // the page starts in, and the offset inside that item.
        note.setPageStartShowableIndex(record.getShowableIndex());
        note.setPageStartIndexOfShowable(record.getIndexOfShowable());
        note.setChapterTitle(chapterName);
        note.setContent(content);
        note.setOriginalText(content);
        note.setRemarksText("");
        note.setActionType(1);
        note.setOpState(0);
        // The two times come from separate clock reads, so the modify time can be a millisecond
        // later than the create time.
        note.setCreateTime(System.currentTimeMillis());
        note.setLastModifyTime(System.currentTimeMillis());
        new PageInfoPositionRecordDao().saveOrUpdate(note);
        // The reader is marked only after saveOrUpdate returns. If the save throws, run ends
        // before ChapterHelper sees the note.
        ChapterHelper.addRecord(note);
        return true;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
