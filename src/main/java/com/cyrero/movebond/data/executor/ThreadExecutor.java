package com.cyrero.movebond.data.executor;

import java.util.concurrent.Executor;

/**
 * Runs work off the calling thread.
 */
public interface ThreadExecutor extends Executor {
}
