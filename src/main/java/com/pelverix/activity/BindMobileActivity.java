/*
 * Page screen for binding a mobile number, started through getStartIntent with no extras.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class BindMobileActivity extends PageActivity {
    public BindMobileActivity() {
        super("绑定手机号");
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, BindMobileActivity.class);
    }
}
