/*
 * Lazily builds four process-wide executors (cached, fixed, scheduled and single-thread) and
 * returns the same instance on every later call. Each getter is synchronized on the class, so
 * concurrent first callers cannot create two executors of the same kind.
 */
package com.cyrero.movebond.ble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPool {

    private static ExecutorService cachedThreadPool = null;
    private static ExecutorService fixedThreadPool = null;
    private static ScheduledExecutorService scheduledThreadPool = null;
    private static ExecutorService singleThreadExecutor = null;

    public synchronized static ExecutorService getCachedThreadPool() {
        if (cachedThreadPool == null) {
            // Creates threads on demand and reuses idle ones. TaskManager sends task runs and
            // connected callbacks here.
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        return cachedThreadPool;
    }

    public synchronized static ExecutorService getFixedThreadPool() {
        if (fixedThreadPool == null) {
            // Three worker threads at most. Further jobs wait in the executor's queue.
            fixedThreadPool = Executors.newFixedThreadPool(3);
        }
        return fixedThreadPool;
    }

    public synchronized static ScheduledExecutorService getScheduledThreadPool() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(5);
        }
        return scheduledThreadPool;
    }

    public synchronized static ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor;
    }
}
