package com.pelverix.task;

/** Readies the download bookkeeping when the reader opens. */
public class ReadingTaskManager {

    public static void prepare() {
        // Empties the book task queue each time the reader opens.
        BookTaskQueue.clear();
    }
}
