/*
 * Fixed pool of daemon worker threads behind the ThreadExecutor interface: execute passes each
 * Runnable straight to a ThreadPoolExecutor created once in the constructor.
 */
package com.cyrero.movebond.data.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Small pool of background threads for jobs such as cache writes.
 */
public class JobExecutor implements ThreadExecutor {

    private static final int POOL_SIZE = 3;
    private static final int KEEP_ALIVE_SECONDS = 10;

    private final ThreadPoolExecutor threadPoolExecutor;

    public JobExecutor() {
        ThreadFactory threadFactory = new ThreadFactory() {
            private int counter = 0;

            @Override
            public Thread newThread(Runnable runnable) {
                // Names threads job_executor_0, job_executor_1 and so on, one number per thread
                // the pool creates.
                Thread thread = new Thread(runnable, "job_executor_" + counter++);
                // Cache writes must not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core and maximum size are both 3 and the LinkedBlockingQueue is unbounded, so at most
        // three jobs run at once and later ones wait in submission order instead of being
        // rejected.
        this.threadPoolExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    @Override
    public void execute(Runnable runnable) {
        this.threadPoolExecutor.execute(runnable);
    }
}
