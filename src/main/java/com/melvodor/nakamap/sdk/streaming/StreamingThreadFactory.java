/*
 * Names each new thread "Streaming Thread #n", counting from 0; the atomic counter gives
 * concurrent calls distinct numbers.
 */
package com.melvodor.nakamap.sdk.streaming;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class StreamingThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "Streaming Thread #" + threadCount.getAndIncrement());
    }

}
