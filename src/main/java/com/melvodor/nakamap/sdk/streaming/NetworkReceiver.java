/*
 * Turns connectivity and retry broadcasts into StreamingManager calls. A networkInfo intent whose
 * NetworkInfo is missing or disconnected is reported as the disconnected state. A connectivity
 * action is passed on with that action as its state. A retry action schedules a new streaming
 * attempt.
 */
package com.melvodor.nakamap.sdk.streaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class NetworkReceiver extends BroadcastReceiver {
    
    final StreamingManager manager;
    NetworkReceiver(StreamingManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("networkInfo".equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            // A connected network sends nothing to the manager.
            if (networkInfo == null || !networkInfo.isConnected()) {
                StreamingManager.handleNetworkEvent(manager, intent, StreamingManager.STATE_DISCONNECTED);
            }
        } else if (StreamingManager.ACTION_CONNECTIVITY.equals(action)) {
            StreamingManager.handleNetworkEvent(manager, intent, StreamingManager.ACTION_CONNECTIVITY);
        } else if (StreamingManager.ACTION_RETRY.equals(action)) {
            manager.logger.info("DO_RETRY");
            manager.scheduleRetry();
        }
    }
}
