/*
 * Listener for the streaming connection. Each JSON message that names a group triggers a
 * chat-received broadcast with that group as uid, and then the manager reads the next message.
 * When the streaming task ends without being cancelled, streaming restarts.
 */
package com.melvodor.nakamap.sdk.streaming;

import android.content.Intent;
import android.text.TextUtils;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.api.ApiClient;

import org.json.JSONObject;

class StreamingCallback implements StreamingListener {
    
    final StreamingManager manager;
    StreamingCallback(StreamingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStreamData(JSONObject json) {
        manager.logger.verbose("[streaming] " + json);
        
        String groupId = json.optString("group");
        // optString gives an empty string when "group" is missing, so such messages broadcast
        // nothing but still advance the read.
        if (!TextUtils.isEmpty(groupId)) {
            NakamapBroadcastManager.getInstance(manager.context)
                .sendBroadcast(new Intent(ApiClient.ACTION_CHAT_RECEIVED)
                    .putExtra("uid", groupId));
        }
        
        manager.readNext();
    }

    @Override
    public void onTaskEnd(boolean cancelled) {
        manager.logger.info("onTaskEnd: " + cancelled);
        
        if (!cancelled) {
            manager.restartStreaming();
        } else {
            manager.logger.info("not cancelled? " + cancelled);
        }
        
        manager.logger.verbose("onTaskEnd end");
    }
    
}
