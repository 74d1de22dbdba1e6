/*
 * Restarts streaming on its manager when run, logging the retry first.
 */
package com.melvodor.nakamap.sdk.streaming;

class RetryTask implements Runnable {
    
    final StreamingManager manager;
    
    RetryTask(StreamingManager manager) {
        this.manager = manager;
        
    }
    
    @Override
    public void run() {
        manager.logger.debug("retry task!");
        manager.startStreaming();
    }
    
}
