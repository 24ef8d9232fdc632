/*
 * Shows saved books by title and opens the reader for a tapped one. A static flag plus a static
 * handle on the resumed instance let static callers request a reload: it runs at once if an
 * instance is resumed, otherwise on the next resume or unhide. Books are read from BookDao on a
 * background thread and shown on the UI thread, with the book list and the adapter rows kept in
 * the same order.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.EventReceiver;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The "书架" tab: the saved books, latest first; a tap opens the reader. REFRESH_BOOK_SHELF (for the
 * shelf or one group of it) reloads them.
 */
public class BookShelfFragment extends TabFragment implements AdapterView.OnItemClickListener, EventReceiver {
    /**
     * Starts true so the first resume loads; volatile so a write from any thread is seen by the UI
     * thread.
     */
    private static volatile boolean needRefresh = true;
    /**
     * Set only between onResume and onPause; refreshShelf reloads through it.
     */
    private static BookShelfFragment shown;
    private final List<Book> books = new ArrayList<>();
    /**
     * Titles only; row i matches books.get(i), which onItemClick relies on.
     */
    private ArrayAdapter<String> adapter;

    /** Reloads the shelf the next time it is shown. */
    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /** Reloads the shelf now while the main screen is in front, else when the shelf is next shown. */
    public static void refreshShelf() {
        // Set first so that with nothing resumed the next onResume or unhide still loads.
        needRefresh = true;
        final BookShelfFragment f = shown;
        if (f != null) {
            f.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    f.load();
                }
            });
        }
    }

    /** The shelf fetches no server update flags, so it never asks the reader to update chapters. */
    public static boolean needUpdateChapterList(Book book) {
        return false;
    }

    public static boolean needRunChapterUpdate(Book book) {
        return false;
    }

    /**
     * Every book id gets -1, just as both update checks above always answer false.
     */
    public static long getMaxChapterIndex(String bookId) {
        return -1;
    }

    /**
     * Arguments are ignored; the whole shelf reloads, re-sorted newest saved first.
     */
    public static void updateReadPosition(String bookId, int bookIndex, Context context) {
        refreshShelf();
    }

    public static void onBookOpened(String bookId, Activity activity, int bookIndex) {
        refreshShelf();
    }

    public static void notifyBookUpdated(String bookId) {
        refreshShelf();
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        // Reloads the whole shelf for any such event; no group in the event is read.
        if (event.getWhat() == SettingService.REFRESH_BOOK_SHELF) {
            refreshShelf();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_shelf, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_book_shelf_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.fragment_book_shelf_empty));
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before loading so refreshShelf calls from now on reach this instance.
        shown = this;
        if (needRefresh) {
            load();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment shown again gets no onResume, so the flag is checked here too.
        if (!hidden && needRefresh) {
            load();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        shown = null;
    }

    private void load() {
        // Cleared before reading, so a refresh requested meanwhile sets it again and is not lost.
        needRefresh = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Book> loaded;
                try {
                    loaded = new BookDao().getAllBooks();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Activity activity = getActivity();
                // A fragment detached during the read drops the result.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(loaded);
                        }
                    });
                }
            }
        }, "BookShelfLoad").start();
    }

    private void show(List<Book> loaded) {
        // Both lists are refilled together in the DAO's order.
        books.clear();
        books.addAll(loaded);
        adapter.clear();
        for (Book book : books) {
            adapter.add(book.getBookTitle());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adds the tapped row's position as book_index beside the book's intent.
        startActivity(BookReadingActivityNew.buildIntent(getActivity(), books.get(position)).putExtra("book_index", position));
    }
}
