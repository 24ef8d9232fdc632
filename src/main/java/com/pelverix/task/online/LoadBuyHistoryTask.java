package com.pelverix.task.online;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.List;

import app.api.BookApi;

/** The chapters of a book the user bought (all of them, whatever the request type), as a map id -> id; also kept in ChapterCache. */
public class LoadBuyHistoryTask extends BaseTask {

    private final String bookId;

    public LoadBuyHistoryTask(Context context, String bookId, Request_Type_For_Buyed_List requestType) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        List<String> ids = new BookApi().getPurchasedChapterIds(bookId, UserManager.getUserId(), 0);
        HashMap<String, String> map = new HashMap<>();
        // A null answer gives an empty map, never null.
        if (ids != null) for (String id : ids) map.put(id, id);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) throws Exception {
        // The cast holds because run always returns a HashMap of id to id.
        onBuyHistoryLoaded((HashMap<String, String>) result);
    }

    /**
     * Overrides should call super, or the ids are not kept in ChapterCache.
     */
    protected void onBuyHistoryLoaded(HashMap<String, String> map) throws Exception {
        // The ids are merged with those already stored, so an empty answer removes nothing.
        ChapterCache.saveBoughtChapterIds(new java.util.ArrayList<>(map.keySet()), bookId);
    }
}
