package com.pelverix.task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The chapter downloads under way (book id + chapter id), so a chapter is not fetched twice at once. */
public class BookTaskQueue {

    private static final Set<String> running = ConcurrentHashMap.newKeySet();

    static boolean add(String key) {
        // This returns false when the key is already running, and the caller then must not start
        // the task.
        return running.add(key);
    }

    static void remove(String key) {
        running.remove(key);
    }

    public static void clear() {
        running.clear();
    }
}
