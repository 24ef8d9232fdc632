package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Shown after a book opened from another app is closed: points the user to the rest of the app. */
public class GuideActivity extends PageActivity {
    public GuideActivity() {
        super("指引");
    }

    /**
     * NEW_TASK lets a non-activity context, such as the one closing a book opened from another
     * app, start this screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageText("书架、书城和更多好书都在这里，返回即可进入首页。");
    }

    /**
     * Back goes to the main screen instead of the app that opened the book; finish drops this
     * screen so back can't return to it.
     */
    @Override
    public void onBackPressed() {
        openMainActivity();
        finish();
    }
}
