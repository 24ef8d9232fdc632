/*
 * run asks BookApi for the discussion counts of every id in the list, adds them up and stores the
 * sum in a static map shared by all instances and threads, so getCachedCount can answer later
 * without a request.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.TempPageModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.api.BookApi;

/** The number of discussions of a chapter (as text); counts are remembered per chapter. */
public class CommentCountTask extends BaseTask {

    private static final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final List<String> ids;
    private final String commentTitle;

    public CommentCountTask(Context context, List<String> ids, String commentTitle) {
        super(context);
        this.ids = ids;
        this.commentTitle = commentTitle;
    }

    /** The last count fetched for the chapter, or -1. */
    public static int getCachedCount(String id) {
        Integer count = counts.get(id);
        return count == null ? -1 : count;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    @Override
    protected Object run() throws Exception {
        int count = 0;
        List<TempPageModel> models = new BookApi().getChapterDiscussCount(ids);
        // A null reply counts as 0, so the stored and returned count is then "0".
        if (models != null) for (TempPageModel m : models) count += m.getCount();
        // The sum is stored under commentTitle, replacing any earlier count for that key.
        counts.put(commentTitle, count);
        return String.valueOf(count);
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
