/*
 * Shows a book's title and, when a Book was passed, its author and description, with a button that
 * starts the reader. Intents always carry the id and title and optionally the full Book, so the
 * screen works from either. onBookBought is a static helper for the reader that records a
 * whole-book purchase. It marks every chapter of the current ChapterHelper as bought, persists the
 * ids, logs an event and confirms with a toast.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.model.Book;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.EventUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** A book's title, author and description, with a button that opens it in the reader. */
public class BookDetailsActivity extends SupperActivity implements View.OnClickListener {

    public static Intent createIntent(Context context, String bookId, String title, String from) {
        return new Intent(context, BookDetailsActivity.class).putExtra("book_id", bookId).putExtra("title", title).putExtra("from", from);
    }

    public static Intent buildIntent(Context context, Book book, String from) {
        return createIntent(context, book.getBookID(), book.getBookTitle(), from).putExtra("book", book);
    }

    /** After the whole book is bought in the reader: all its chapters count as the user's, also where the chapter fetch checks them. */
    public static void onBookBought(Context context, String userId, HashMap<String, String> boughtChapters, float price, Book book) {
        ChapterHelper helper = ChapterHelper.getCurrent();
        if (helper != null) {
            for (ChapterInfo c : helper.getChapterInfos()) {
                // Keys are chapter ids and values the buyer's id; the caller's map is changed in
                // place.
                boughtChapters.put(c.getId(), userId);
            }
        }
        // Saves every id in the map, including chapters bought earlier. With no current helper,
        // only the existing entries are saved.
        ChapterCache.saveBoughtChapterIds(new ArrayList<>(boughtChapters.keySet()), book.getBookID());
        // The event label is the title plus the price truncated to int, so 12.9 gives "_12".
        EventUtil.onEvent("Read_Book_Purchase", book.getBookTitle() + "_" + (int) price);
        ToastUtil.show(context, "购买成功!");
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_form;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书籍详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = (Book) getIntent().getSerializableExtra("book");
        String text = "《" + getIntent().getStringExtra("title") + "》";
        // Without the Book extra, only the title line is shown.
        if (book != null) {
            text += "\n作者：" + book.getBookAuthor() + "\n\n" + book.getBookDesc();
        }
        ((TextView) findViewById(R.id.act_book_form_text)).setText(text);
        Button read = (Button) findViewById(R.id.act_book_form_btn);
        read.setText("开始阅读");
        read.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Book book = (Book) getIntent().getSerializableExtra("book");
        // The reader opens from the Book when one was passed, otherwise from book_id. This screen
        // then finishes, so Back skips it.
        startActivity(book != null ? BookReadingActivityNew.buildIntent(this, book) : BookReadingActivityNew.buildIntentById(this, getIntent().getStringExtra("book_id")));
        finish();
    }
}
