/*
 * Searches every chapter of the current ChapterHelper on a background thread and sends each hit to
 * the list through a handler, so results appear while the search runs. A new search clears the
 * list and replaces the worker. The old thread sees it is no longer the current worker at its next
 * chapter and stops. Picking a row returns that SearchResult and closes the screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.model.Book;
import com.pelverix.util.ReglexUtil;

/**
 * Searches the open book's saved chapters for a word, listing hits as they
 * are found. Returns the chosen hit as "search_result" (chapter index, offset in its text).
 */
public class BookReadSearchActivity extends SupperActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    private SearchResultAdapter adapter;
    /**
     * The current search thread. It is volatile so a running thread sees when it is replaced, or
     * cleared in onDestroy.
     */
    private volatile Thread worker;

    public static Intent buildIntent(Context context, Book book) {
        return new Intent(context, BookReadSearchActivity.class).putExtra("title", book.getBookTitle());
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("搜索《" + getIntent().getStringExtra("title") + "》");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText input = (EditText) findViewById(R.id.act_book_list_input);
        input.setVisibility(View.VISIBLE);
        input.setOnEditorActionListener(this);
        adapter = new SearchResultAdapter(this);
        ListView list = (ListView) findViewById(R.id.act_book_list_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final String key = v.getText().toString().trim();
        final ChapterHelper helper = ChapterHelper.getCurrent();
        // Empty input or no open book does nothing, but the action is still consumed.
        if (key.length() == 0 || helper == null) {
            return true;
        }
        adapter.clear();
        // Hits are posted through this handler rather than added to the adapter from the worker
        // thread.
        final Handler handler = new BookReadingActivityNew.MessageHandler(adapter);
        worker = new Thread() {
            @Override
            public void run() {
                // The worker == this check stops an old search after a new one starts or the
                // activity is destroyed. It is checked per chapter, so a chapter in progress is
                // finished first.
                for (int ci = 0; ci < helper.getChapterSize() && worker == this; ci++) {
                    String text = ChapterHelper.loadText(helper.getBook(), helper.getChapterId(ci));
                    // Chapters that load as null are skipped. Search resumes after the whole
                    // match, so hits don't overlap: "aa" in "aaaa" is found at 0 and 2.
                    for (int at = text == null ? -1 : text.indexOf(key); at >= 0; at = text.indexOf(key, at + key.length())) {
                        // The snippet comes from the line holding the hit: from just after the
                        // previous newline (or 0) to the next newline or the end of the text.
                        int lineStart = text.lastIndexOf('\n', at) + 1;
                        int lineEnd = text.indexOf('\n', at);
                        String line = text.substring(lineStart, lineEnd < 0 ? text.length() : lineEnd).trim();
                        // The snippet is the chapter title plus at most 60 characters of the
                        // trimmed line. The stored offset at is relative to the chapter text, not
                        // the line.
                        String snippet = helper.getChapterTitle(ci) + "：" + line.substring(0, Math.min(line.length(), 60));
                        handler.obtainMessage(1380095568, new ReglexUtil.SearchResult(ci, at, snippet)).sendToTarget();
                    }
                }
            }
        };
        worker.start();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("search_result", adapter.getItem(position)));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing worker makes the background loop stop at its next chapter.
        worker = null;
        adapter.destory();
        super.onDestroy();
    }
}
