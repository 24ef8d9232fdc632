// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.task;

import java.util.UUID;

/** A background job run by TaskService, reporting to its watcher. */
public abstract class Task implements Runnable {

    public enum Status { waiting, running, success, failed }

    public static class Progress {
        public final long current;
        public final long total;

        public Progress(long current, long total) {
            this.current = current;
            this.total = total;
        }
    }

    private final String id = UUID.randomUUID().toString();
    private final String name;
    private final IWatcherCallback watcher;
    private volatile Status status = Status.waiting;

    protected Task(String name, IWatcherCallback watcher) {
        this.name = name;
        this.watcher = watcher;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    protected abstract Object execute() throws Exception;

    private boolean watched() {
        return watcher != null && !watcher.isDisabled();
    }

    void created() {
        if (watched()) {
            watcher.onCreated(this);
        }
    }

    protected void publishProgress(long current, long total) {
        if (watched()) {
            watcher.onProgressUpdate(id, new Progress(current, total));
        }
    }

    private void setStatus(Status newStatus) {
        Status old = status;
        status = newStatus;
        if (watched()) {
            watcher.onStatusChanged(id, this, old, newStatus);
        }
    }

    @Override
    public void run() {
        setStatus(Status.running);
        try {
            Object result = execute();
            setStatus(Status.success);
            if (watched()) {
                watcher.onSuccess(id, result);
            }
        } catch (Exception e) {
            setStatus(Status.failed);
            if (watched()) {
                watcher.onError(id, e);
            }
        }
    }
}
