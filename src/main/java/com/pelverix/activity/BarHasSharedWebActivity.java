package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;

/**
 * The web screen with a share icon in its action bar.
 */
public class BarHasSharedWebActivity extends WebViewActivity {

    public static Intent newIntent(Context context, String title, String url, boolean checkLogin) {
        // Uses WebViewActivity's extras and changes only the target class.
        return createIntent(context, title, url, checkLogin).setClass(context, BarHasSharedWebActivity.class);
    }

    @Override
    protected void customizeActionBar(ActionBarMenu actionBarMenu) {
        // Adds the share item to this screen's action bar.
        addShareItem(actionBarMenu);
    }
}
