/*
 * Single-thread pool for streaming tasks, with one worker and one queue slot. While one task runs
 * and another waits, a third submission is rejected by the default abort policy.
 */
package com.melvodor.nakamap.sdk.streaming;

import com.melvodor.nakamap.sdk.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StreamingExecutor extends ThreadPoolExecutor {

    private static final Logger LOG = new Logger("nakamap-sdk [threadpool]");
    
    private static ThreadFactory threadFactory = new StreamingThreadFactory();
    
    public StreamingExecutor() {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, 
                new ArrayBlockingQueue<Runnable>(1), // only 1 in queue
                threadFactory);
    }
    
    @Override
    protected void afterExecute(Runnable runnable, Throwable thrown) {
        // Logs how many tasks are still queued (0 or 1) and the throwable passed in.
        LOG.debug("task done!", getQueue().size(), "task left in the queue", thrown);
        super.afterExecute(runnable, thrown);
    }
    
}
