package com.pelverix.task.online;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.api.BookApi;

/** Books' chapter lists (kept in memory once fetched) and the ids of the chapters the user bought. */
public class ChapterCache {

    /**
     * The two results of checkStatus.
     */
    public static final int STATUS_AVAILABLE = 0, STATUS_NEED_BUY = 1;
    /**
     * Lists stay until refetched and nothing evicts them. The concurrent map allows reads and
     * fills from any thread.
     */
    private static final Map<String, List<OnLineChapterInfo>> chapterLists = new ConcurrentHashMap<>();

    /** The book's chapter list, fetched from the server the first time (call off the UI thread). */
    public static List<OnLineChapterInfo> getChapterInfoList(String bookId) throws Exception {
        List<OnLineChapterInfo> list = chapterLists.get(bookId);
        // Two calls at once may both fetch, and the last put wins.
        return list != null ? list : refreshChapterInfoList(bookId);
    }

    public static List<OnLineChapterInfo> refreshChapterInfoList(String bookId) throws Exception {
        List<OnLineChapterInfo> list = new BookApi().getAllChapterInfo(bookId);
        // A null answer leaves any earlier list in place.
        if (list != null) chapterLists.put(bookId, list);
        return list;
    }

    private static SharedPreferences prefs() {
        // One entry per book id holds its bought chapter ids joined by commas, e.g. "12,15,16".
        return SupperApplication.getInstance().getSharedPreferences("bought_chapters", Context.MODE_PRIVATE);
    }

    public static List<String> getBoughtChapterIds(String bookId) {
        String ids = prefs().getString(bookId, "");
        // No entry gives an empty list. Each call returns a new list, so callers may change it.
        return ids.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    /**
     * Synchronized so two purchases cannot both read the old ids and lose each other's.
     */
    public static synchronized void addPurchasedChapterIds(List<String> ids, String bookId) {
        // The LinkedHashSet drops duplicates and keeps the stored order: "1,2" plus [2,3] gives
        // "1,2,3".
        Set<String> all = new LinkedHashSet<>(getBoughtChapterIds(bookId));
        all.addAll(ids);
        // apply() writes to disk in the background, but later reads of these preferences see the
        // new value at once.
        prefs().edit().putString(bookId, String.join(",", all)).apply();
    }

    public static void saveBoughtChapterIds(List<String> ids, String bookId) {
        // Adds to the stored ids rather than replacing them.
        addPurchasedChapterIds(ids, bookId);
    }

    /** Text worth saving: not blank and not an error page. */
    public static boolean isValidContent(String content) {
        // Text starting with "<html" in any case, after leading spaces, counts as an error page.
        return content != null && !content.trim().isEmpty() && !content.trim().toLowerCase().startsWith("<html");
    }

    /** Whether the chapter can be read as it is: free, bought, in a free period, or free for VIPs. */
    public static int checkStatus(OnLineChapterInfo chapter, Book book, float payNum) {
        // Any one of these is enough: a payNum of zero or less, a chapter coin of zero or less, a
        // free period, a VIP book for a VIP user, or a bought id.
        boolean available = payNum <= 0 || chapter.getCoin() <= 0 || book.hasFree()
                || (book.isVip() && UserManager.isVip()) || getBoughtChapterIds(book.getBookID()).contains(chapter.getId());
        return available ? STATUS_AVAILABLE : STATUS_NEED_BUY;
    }
}
