package com.pelverix.util;

/** How long the app has been in use in this session (from start() to stop()). */
public class UsageTimer {

    /**
     * Counts from class load, so a time is measured even if start() is never called.
     */
    private static long startTime = System.currentTimeMillis();
    private static long stopTime;

    public static void start() {
        startTime = System.currentTimeMillis();
        stopTime = 0;
    }

    public static void stop() {
        stopTime = System.currentTimeMillis();
    }

    public static long getUsedTime() {
        // A stopTime of 0 means still running, so the time is measured up to now.
        return (stopTime > 0 ? stopTime : System.currentTimeMillis()) - startTime;
    }
}
