/*
 * Shows the string passed as the "text" extra as the page body; createIntent stores it there and
 * onCreate reads it back.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Shows the text selected in the reader for translation. */
public class TranslationActivity extends PageActivity {
    public TranslationActivity() {
        super("翻译");
    }

    public static Intent createIntent(Context context, String text) {
        return new Intent(context, TranslationActivity.class).putExtra("text", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setPageText looks up its view, so it runs after super.onCreate. A missing extra gives
        // null, which leaves the text empty.
        super.onCreate(savedInstanceState);
        setPageText(getIntent().getStringExtra("text"));
    }
}
