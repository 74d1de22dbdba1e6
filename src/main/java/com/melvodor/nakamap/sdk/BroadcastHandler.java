/*
 * Runs NakamapBroadcastManager.flush on the thread of the given Looper whenever a FLUSH_QUEUE
 * message arrives; any other message code falls through to Handler's default handling.
 */
package com.melvodor.nakamap.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BroadcastHandler extends Handler {

    static final int FLUSH_QUEUE = 1;

    final NakamapBroadcastManager manager;

    BroadcastHandler(final NakamapBroadcastManager manager, final Looper looper) {
        super(looper);

        this.manager = manager;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case FLUSH_QUEUE:
            this.manager.flush();
            break;

        default:
            super.handleMessage(msg);
        }
    }
}
