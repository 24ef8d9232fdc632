/*
 * Lists the current book's chapter titles followed by its notes in one list. A parallel rows list
 * records what each position holds. The list scrolls to the passed chapter index, and a tap
 * returns the matching result intent and closes.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The open book's chapters, then its notes. Returns ACTION_BOOK_DIR with the chapter "index", or
 * ACTION_BOOK_NOTE with the note as "data".
 */
public class BookDirNewActivity extends SupperActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept in the same order as the adapter labels. Position i holds either an Integer chapter
     * index or a PageInfoPositionRecord, so the click handler can tell them apart by type.
     */
    private final List<Object> rows = new ArrayList<>();

    public static Intent buildIntent(Context context, Book book, int chapterIndex) {
        return new Intent(context, BookDirNewActivity.class).putExtra("title", book.getBookTitle()).putExtra("index", chapterIndex);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> labels = new ArrayList<>();
        ChapterHelper helper = ChapterHelper.getCurrent();
        if (helper != null) {
            for (int i = 0; i < helper.getChapterSize(); i++) {
                rows.add(i);
                labels.add(helper.getChapterTitle(i));
            }
            for (PageInfoPositionRecord r : ChapterHelper.getRecords(helper.getBook().getBookID(), -1)) {
                // Only records with action type 1 are listed as notes.
                if (r.getActionType() == 1) {
                    rows.add(r);
                    String text = r.getContent() == null ? "" : r.getContent().trim();
                    // The preview is the trimmed note cut to 40 characters; a null content shows
                    // an empty preview.
                    labels.add("笔记：" + text.substring(0, Math.min(40, text.length())));
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.act_book_list_lv);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // Chapters come first, so the chapter index is also the list position.
        list.setSelection(getIntent().getIntExtra("index", 0));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = rows.get(position);
        // Integer rows are chapters; anything else is a note record, which must be Serializable to
        // go into the intent.
        Intent data = row instanceof Integer ? new Intent("ACTION_BOOK_DIR").putExtra("index", (Integer) row)
                : new Intent("ACTION_BOOK_NOTE").putExtra("data", (Serializable) row);
        setResult(RESULT_OK, data);
        finish();
    }
}
