/*
 * Stops the streaming executor, then posts a follow-up to the manager's handler that shuts down
 * the separate service.
 */
package com.melvodor.nakamap.sdk.streaming;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

class ShutdownTask implements Runnable {
    
    final StreamingManager manager;
    final ThreadPoolExecutor executor;
    final ExecutorService service;
    ShutdownTask(StreamingManager manager, ThreadPoolExecutor executor, ExecutorService service) {
        this.manager = manager;
        this.executor = executor;
        this.service = service;
    }
    
    @Override
    public void run() {
        executor.shutdown();
        // shutdown refuses new tasks; shutdownNow then interrupts the running task and drops
        // queued ones.
        executor.shutdownNow();
        manager.handler.post(new ServiceShutdownTask(this));
    }
    
}
