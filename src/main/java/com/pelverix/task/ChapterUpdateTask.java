/*
 * run hands the book id to ChapterCache.refreshChapterInfoList and returns its result; the loading
 * display follows BaseTask's default because isShowLoading is not overridden.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.task.online.ChapterCache;

/** Fetches a book's chapter list again. */
public class ChapterUpdateTask extends BaseTask {

    private final String bookId;

    public ChapterUpdateTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        return ChapterCache.refreshChapterInfoList(bookId);
    }
}
