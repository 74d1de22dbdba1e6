package com.melvodor.nakamap.sdk.streaming;

import org.json.JSONObject;

/**
 * Receives what the streaming manager reads: each JSON object of the stream, and the end of a read
 * task (cancelled when the manager was stopped).
 */
interface StreamingListener {

    void onStreamData(JSONObject json);

    void onTaskEnd(boolean cancelled);
}
