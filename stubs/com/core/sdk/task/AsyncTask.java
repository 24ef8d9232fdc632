// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;

public class AsyncTask {

    private static Handler taskHandler;

    /** A handler on the framework's background thread. */
    public static synchronized Handler getTaskHandler() {
        if (taskHandler == null || !taskHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("AsyncTask");
            thread.setDaemon(true);
            thread.start();
            taskHandler = new Handler(thread.getLooper());
        }
        return taskHandler;
    }
}
