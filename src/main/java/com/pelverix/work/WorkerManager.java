/*
 * Keeps one process-wide FIFO of Workers and at most one current worker, with all entry points
 * synchronized on the instance.
 */
package com.pelverix.work;

import java.util.LinkedList;

/** Runs the queued pop-ups one at a time, each after the previous one completed. */
public class WorkerManager {

    private static final WorkerManager instance = new WorkerManager();
    private final LinkedList<Worker> queue = new LinkedList<>();
    private Worker current;

    public static WorkerManager getInstance() {
        return instance;
    }

    public synchronized void add(Worker worker) {
        queue.add(worker);
        next();
    }

    synchronized void onComplete(Worker worker) {
        // A worker that completes while still waiting is removed from the queue and leaves the
        // running one alone.
        if (worker != current) {
            queue.remove(worker);
            return;
        }
        current = null;
        next();
    }

    private void next() {
        if (current == null && !queue.isEmpty()) {
            current = queue.poll();
            // run is called while the lock is held. A worker that completes synchronously inside
            // run re-enters the lock and starts the next one at once.
            current.run();
        }
    }
}
