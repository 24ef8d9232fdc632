/*
 * Shows a book club's title and description as page text, labelled comic or novel by the "cartoon"
 * extra.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.model.BookClub;

/** A book's discussion circle, for books that have no chapter comments. */
public class BookClubSpecialActivity extends PageActivity {
    public BookClubSpecialActivity() {
        super("书友圈");
    }

    public static Intent buildIntent(Context context, BookClub club, boolean cartoon) {
        return new Intent(context, BookClubSpecialActivity.class).putExtra("club", club).putExtra("cartoon", cartoon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookClub club = (BookClub) getIntent().getSerializableExtra("club");
        // The "club" extra must be present. The cartoon flag defaults to false, which gives the
        // novel label.
        setPageText((getIntent().getBooleanExtra("cartoon", false) ? "漫画" : "小说") + "《" + club.getBookTitle() + "》\n\n" + club.getBookDesc());
    }
}
