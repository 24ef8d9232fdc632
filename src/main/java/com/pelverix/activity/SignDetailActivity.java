/*
 * A PageActivity that shows only its fixed title, with no page text.
 */
package com.pelverix.activity;

public class SignDetailActivity extends PageActivity {
    public SignDetailActivity() {
        super("签到");
    }
}
