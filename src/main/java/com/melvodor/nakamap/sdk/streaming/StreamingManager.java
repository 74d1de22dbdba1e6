package com.melvodor.nakamap.sdk.streaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.NakamapUrls;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.util.Logger;
import com.melvodor.nakamap.sdk.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the service's stream of events for the signed-in user, one JSON object a line, and hands
 * each object to its listener. Every read runs on a StreamingExecutor; the listener asks for the
 * next one with readNext.
 */
public final class StreamingManager {

    public static final String STATE_DISCONNECTED = "disconnected";
    public static final String ACTION_CONNECTIVITY = ConnectivityManager.CONNECTIVITY_ACTION;
    public static final String ACTION_RETRY = StreamingManager.class.getCanonicalName() + ".RETRY";

    static final String STREAM_PATH = "/1/me/stream";
    static final long RETRY_DELAY = 3000L;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Logger logger = new Logger("nakamap-sdk [streaming]");

    private final StreamingListener listener = new StreamingCallback(this);
    private final BroadcastReceiver receiver = new NetworkReceiver(this);
    private final Runnable retryTask = new RetryTask(this);
    private final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            read();
        }
    };

    private StreamingExecutor executor;
    private HttpURLConnection connection;
    private volatile BufferedReader reader;
    private boolean listening;

    public StreamingManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Listens to connectivity and retry broadcasts and opens the stream. */
    public synchronized void start() {
        if (!listening) {
            listening = true;
            context.registerReceiver(receiver, new IntentFilter(ACTION_CONNECTIVITY));
            NakamapBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_RETRY));
        }
        startStreaming();
    }

    /** Closes the stream and stops listening. */
    public synchronized void stop() {
        if (listening) {
            listening = false;
            context.unregisterReceiver(receiver);
            NakamapBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        handler.removeCallbacks(retryTask);
        shutdown();
    }

    /** Opens the stream unless it is open already or no user is signed in. */
    public synchronized void startStreaming() {
        if (executor != null || PreferenceStore.get("token") == null) {
            return;
        }
        logger.info("startStreaming");
        executor = new StreamingExecutor();
        readNext();
    }

    /** Closes the stream that ended and opens it again after a while. */
    void restartStreaming() {
        logger.info("restartStreaming");
        shutdown();
        scheduleRetry();
    }

    void scheduleRetry() {
        handler.removeCallbacks(retryTask);
        handler.postDelayed(retryTask, RETRY_DELAY);
    }

    synchronized void readNext() {
        if (executor == null) {
            return;
        }
        try {
            executor.execute(readTask);
        } catch (RejectedExecutionException e) {
            logger.debug("read rejected", e);
        }
    }

    static void handleNetworkEvent(StreamingManager manager, Intent intent, String state) {
        manager.logger.info("network event: " + state);
        if (!STATE_DISCONNECTED.equals(state) && NetworkUtils.isNetworkAvailable(manager.context)) {
            manager.scheduleRetry();
        } else {
            manager.handler.removeCallbacks(manager.retryTask);
            manager.shutdown();
        }
    }

    /** Closes the connection and has a ShutdownTask stop the executor. */
    synchronized void shutdown() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        reader = null;
        if (executor != null) {
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(new ShutdownTask(this, executor, service));
            executor = null;
        }
    }

    private void read() {
        final BufferedReader in = open();
        if (in == null) {
            return;
        }
        try {
            final String line = in.readLine();
            if (line == null) {
                listener.onTaskEnd(in != reader);
            } else if (line.trim().length() == 0) {
                readNext();
            } else {
                listener.onStreamData(new JSONObject(line));
            }
        } catch (IOException e) {
            listener.onTaskEnd(in != reader);
        } catch (JSONException e) {
            logger.error("[streaming] not JSON: " + e);
            readNext();
        }
    }

    /** The open stream, or a new one; null when it is refused or cannot be reached. */
    private BufferedReader open() {
        final BufferedReader current = reader;
        if (current != null) {
            return current;
        }
        final String token = (String) PreferenceStore.get("token");
        if (token == null) {
            shutdown();
            return null;
        }
        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(NakamapUrls.buildTokenUrl(STREAM_PATH, token)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logger.error("[streaming] refused: " + conn.getResponseCode());
                conn.disconnect();
                shutdown();
                return null;
            }
            final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            synchronized (this) {
                if (executor == null) {
                    conn.disconnect();
                    return null;
                }
                connection = conn;
                reader = in;
            }
            return in;
        } catch (IOException e) {
            logger.error("[streaming] " + e);
            shutdown();
            scheduleRetry();
            return null;
        }
    }
}
