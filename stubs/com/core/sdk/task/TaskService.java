// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The service that runs submitted tasks on background threads. */
public class TaskService extends Service {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskService");
        thread.setDaemon(true);
        return thread;
    });

    public static void submit(Task task) {
        task.created();
        EXECUTOR.execute(task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
