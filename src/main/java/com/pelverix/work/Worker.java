package com.pelverix.work;

/** One pop-up in the serial queue: run() shows it, onComplete() (when it closes) lets the next one run. */
public abstract class Worker {

    public abstract void run();

    /**
     * Call this when the pop-up closes; without it, no later worker ever runs.
     */
    public void onComplete() {
        WorkerManager.getInstance().onComplete(this);
    }
}
