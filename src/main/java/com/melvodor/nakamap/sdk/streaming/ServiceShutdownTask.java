/*
 * Second shutdown step, posted to the manager's handler: shuts down the task's service unless it
 * is already shut down.
 */
package com.melvodor.nakamap.sdk.streaming;

class ServiceShutdownTask implements Runnable {
    
    final ShutdownTask task;
    ServiceShutdownTask(ShutdownTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (!task.service.isShutdown()) {
            task.service.shutdown();
        }
    }
    
}
