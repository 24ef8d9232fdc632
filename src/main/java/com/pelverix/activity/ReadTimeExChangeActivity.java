/*
 * A PageActivity that shows only its fixed title with no page text; getStartIntent builds the
 * explicit intent that opens it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class ReadTimeExChangeActivity extends PageActivity {
    public ReadTimeExChangeActivity() {
        super("阅读时长兑换");
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ReadTimeExChangeActivity.class);
    }
}
