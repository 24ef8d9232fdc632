package com.pelverix.base;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Test helpers: let tasks and posted work finish, and catch what a task delivers. */
public final class Wait {

    /** Idles the main looper in a short sleep loop until the condition holds (at most 5 s). */
    public static void until(String what, BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms cap the wait at about 5 s. Each round idles the main looper so
        // callbacks posted to it, such as onFinally, get to run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a timeout fails with the given message instead of
        // returning quietly.
        assertTrue(what, done.getAsBoolean());
    }

    /** What a task handed to onSuccess or onException. */
    public static class Outcome {
        /**
         * These are volatile so a write from whichever thread runs the callback is seen by the
         * polling loop.
         */
        public volatile Object result;
        public volatile Exception error;
        public volatile boolean done;

        public Outcome await() throws InterruptedException {
            until("the task finished", () -> done);
            return this;
        }
    }
}
