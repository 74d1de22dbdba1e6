package com.melvodor.nakamap.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.streaming.StreamingManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the groups with messages not seen yet: a group counts when a chat broadcast for it came
 * after lastSeenAt (seconds, stored when the chat screen pauses). Runs the streaming between start
 * and stop and tells the badge of each new message, and once when it starts, through
 * Nakamap.RECEIVED_NEW_MESSAGE.
 */
public final class UnreadObserver {

    private final Context context;

    private final StreamingManager streaming;

    /** Group id to the second its last message came. */
    private final Map<String, Long> receivedAt = new ConcurrentHashMap<String, Long>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (ApiClient.ACTION_ACCESS_TOKEN_FETCHED.equals(intent.getAction())) {
                start();
            } else if (intent.getStringExtra("uid") != null) {
                receivedAt.put(intent.getStringExtra("uid"), System.currentTimeMillis() / 1000);
                NakamapBroadcastManager.getInstance(context).sendBroadcast(new Intent(Nakamap.RECEIVED_NEW_MESSAGE));
            }
        }
    };

    public UnreadObserver(Context context) {
        this.context = context.getApplicationContext();
        this.streaming = new StreamingManager(this.context);
        final IntentFilter filter = new IntentFilter(ApiClient.ACTION_CHAT_RECEIVED);
        filter.addAction(ApiClient.ACTION_ACCESS_TOKEN_FETCHED);
        NakamapBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
    }

    public void start() {
        streaming.start();
        NakamapBroadcastManager.getInstance(context).sendBroadcast(new Intent(Nakamap.RECEIVED_NEW_MESSAGE));
    }

    public void stop() {
        streaming.stop();
    }

    public void release() {
        NakamapBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public int unreadCount() {
        final Object seen = PreferenceStore.get("lastSeenAt");
        final long lastSeenAt = seen instanceof Number ? ((Number) seen).longValue() : 0L;
        int count = 0;
        for (final Long at : receivedAt.values()) {
            if (at.longValue() > lastSeenAt) {
                count++;
            }
        }
        return count;
    }
}
