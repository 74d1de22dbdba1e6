/*
 * Runs one PostRequest.send and then shuts down the executor it was given, so each single-thread
 * executor from JsBridge serves exactly one post.
 */
package com.melvodor.nakamap.sdk.media;

import java.util.concurrent.ExecutorService;

final class PostTask implements Runnable {

    final PostRequest request;

    final ExecutorService executor;

    PostTask(final PostRequest request, final ExecutorService executor) {
        super();

        this.request = request;
        this.executor = executor;
    }

    @Override
    public void run() {
        this.request.send();
        this.executor.shutdown();
    }
}
