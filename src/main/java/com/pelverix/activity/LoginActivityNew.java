/*
 * A PageActivity that shows only its fixed title and never sets page text; getLaunchIntent builds
 * the explicit intent that opens it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class LoginActivityNew extends PageActivity {
    public LoginActivityNew() {
        super("登录");
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, LoginActivityNew.class);
    }
}
