/*
 * Keeps an in-process registry of receivers and their filters, and delivers each intent to the
 * receivers whose filter matches. sendBroadcast queues the intent and asks the main-thread handler
 * for one flush. sendBroadcastSync matches and calls receivers directly on the caller's thread.
 * Both paths end in deliver.
 */
package com.melvodor.nakamap.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers broadcasts to the receivers registered in this process: sendBroadcast queues them for
 * BroadcastHandler on the main thread, sendBroadcastSync delivers them at once.
 */
public final class NakamapBroadcastManager {
    private static NakamapBroadcastManager instance;

    private final Context context;
    private final BroadcastHandler handler;
    /**
     * Insertion order is delivery order; registering a receiver again replaces its filter but
     * keeps its place.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();
    private final List<Intent> pending = new ArrayList<Intent>();

    public static synchronized NakamapBroadcastManager getInstance(final Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new NakamapBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    private NakamapBroadcastManager(final Context context) {
        this.context = context;
        this.handler = new BroadcastHandler(this, Looper.getMainLooper());
    }

    public void registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        synchronized (receivers) {
            receivers.put(receiver, filter);
        }
    }

    public void unregisterReceiver(final BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    public void sendBroadcast(final Intent intent) {
        synchronized (pending) {
            pending.add(intent);
        }
        // Many sends before a flush share one message, since a pending FLUSH_QUEUE already covers
        // the whole queue.
        if (!handler.hasMessages(BroadcastHandler.FLUSH_QUEUE)) {
            handler.sendEmptyMessage(BroadcastHandler.FLUSH_QUEUE);
        }
    }

    public void sendBroadcastSync(final Intent intent) {
        deliver(intent);
    }

    void flush() {
        final List<Intent> intents;
        synchronized (pending) {
            // Takes a snapshot and empties the queue under the lock, then delivers outside it;
            // intents sent during delivery wait for the next flush.
            intents = new ArrayList<Intent>(pending);
            pending.clear();
        }
        for (final Intent intent : intents) {
            deliver(intent);
        }
    }

    private void deliver(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
        synchronized (receivers) {
            for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                // A negative match result means no match.
                if (entry.getValue().match(context.getContentResolver(), intent, false, "NakamapBroadcastManager") >= 0) {
                    matched.add(entry.getKey());
                }
            }
        }
        // Receivers are called outside the lock, so onReceive may register or unregister receivers
        // without blocking.
        for (final BroadcastReceiver receiver : matched) {
            receiver.onReceive(context, intent);
        }
    }
}
