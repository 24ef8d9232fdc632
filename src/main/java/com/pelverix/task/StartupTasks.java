package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.SupperApplication;

/** What runs when the main screen starts: restore the login from the system account, then reload the user. */
public class StartupTasks {

    public static void start() {
        final Context app = SupperApplication.getInstance();
        new AccountCheckTask(app) {
            @Override
            protected void onFinally() throws RuntimeException {
                // Runs in onFinally, so the user is reloaded whether or not the account check
                // succeeded.
                new UserLoadTask(app, true).execute();
            }
        }.execute();
    }
}
