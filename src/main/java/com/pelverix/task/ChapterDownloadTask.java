/*
 * createTask is the entry point: it names the task bookId_chapterId and submits it to TaskService
 * only when BookTaskQueue did not already hold that name; execute runs fetch and frees the name
 * afterwards. fetch is also called directly, as BookOpenInitTask does, without going through the
 * queue.
 */
package com.pelverix.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.PathUtil;

import app.api.ApiClient;
import app.api.BookApi;

/** Fetches one chapter's text from the server and saves it where the reader reads it. */
public class ChapterDownloadTask extends Task {

    private final OnLineChapterInfo chapter;
    private final String userId;
    private final Book book;

    private ChapterDownloadTask(IWatcherCallback watcher, OnLineChapterInfo chapter, String userId, Book book) {
        super(book.getBookID() + "_" + chapter.getId(), watcher);
        this.chapter = chapter;
        this.userId = userId;
        this.book = book;
    }

    public static ChapterDownloadTask createTask(MessageSendListener sender, IWatcherCallback watcher, OnLineChapterInfo chapter, String userId, Book book) {
        ChapterDownloadTask task = new ChapterDownloadTask(watcher, chapter, userId, book);
        // A duplicate is returned without being submitted.
        if (BookTaskQueue.add(task.getName())) TaskService.submit(task);
        return task;
    }

    @Override
    protected Object execute() throws Exception {
        try {
            return fetch(chapter, userId, book);
        } finally {
            // In finally so a failed download also frees the name and the chapter can be queued
            // again.
            BookTaskQueue.remove(getName());
        }
    }

    static String fetch(OnLineChapterInfo chapter, String userId, Book book) throws Exception {
        OnLineChapterContent content = new BookApi().findChapterContent(book.getBookID(), userId, chapter.getId(),
                ApiClient.getChannelId(SupperApplication.getInstance()), book.getBookFormat());
        // Null or invalid content throws before anything is written, so on failure no chapter file
        // is created or overwritten.
        if (content == null || !ChapterCache.isValidContent(content.getContent())) throw new Exception("章节下载失败");
        String path = PathUtil.getChapterFilePath(book.getBookID(), chapter.getId());
        IOUtil.saveFileForText(path, content.getContent());
        return path;
    }
}
