/*
 * Claims welfare type 1 from the reader web API and returns true when the server gives any
 * non-null answer, false otherwise.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import app.api.ReaderWebApi;

/** Takes the new user's first gift (welfare type 1). */
public class NewUserGiftTask extends BaseTask<Boolean> {

    public NewUserGiftTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return new ReaderWebApi().takeWelfare(1) != null;
    }
}
