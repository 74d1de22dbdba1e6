package com.melvodor.nakamap.sdk.client;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.api.Actions;

/**
 * Exposed to the chat page as nakamapsdk_android_webkit_interface: close() closes the chat screen.
 */
final class CloseWebkitInterface {

    private final Context context;

    CloseWebkitInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void close() {
        NakamapBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.CLOSE));
    }
}
