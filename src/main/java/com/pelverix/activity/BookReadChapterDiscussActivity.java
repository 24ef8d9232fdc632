/*
 * Page screen for a chapter's comments. It shows the book title in 《》 followed by the chapter
 * title, both read from the intent extras.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.model.Book;

/** Comments on one chapter of an online book. */
public class BookReadChapterDiscussActivity extends PageActivity {
    public BookReadChapterDiscussActivity() {
        super("章节评论");
    }

    public static Intent buildIntent(Context context, String chapterId, String chapterTitle, Book book) {
        return new Intent(context, BookReadChapterDiscussActivity.class).putExtra("chapter_id", chapterId)
                .putExtra("chapter_title", chapterTitle).putExtra("book_title", book.getBookTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra appears as the text "null", because of string concatenation.
        setPageText("《" + getIntent().getStringExtra("book_title") + "》" + getIntent().getStringExtra("chapter_title"));
    }
}
