/*
 * A PageActivity that shows only its fixed title with no page text; getStartIntent builds the
 * explicit intent that opens it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class NewcomerWelfareActivity extends PageActivity {
    public NewcomerWelfareActivity() {
        super("新人福利");
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, NewcomerWelfareActivity.class);
    }
}
