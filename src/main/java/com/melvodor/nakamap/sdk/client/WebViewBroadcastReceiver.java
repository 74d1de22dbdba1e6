/*
 * Passes JS-call broadcasts to the JavaScript bridge for its WebView, along with the chosen dialog
 * index and a parameter bundle taken from the intent.
 */
package com.melvodor.nakamap.sdk.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.media.JsBridge;

class WebViewBroadcastReceiver extends BroadcastReceiver {
    
    final NakamapWebView webView;
    WebViewBroadcastReceiver(NakamapWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Actions.ACTION_JS_CALL.equals(action)) {
            // The index is -1 when the intent has no "which" extra.
            int which = intent.getIntExtra("which", -1);
            // args is null when the intent has no "params" bundle.
            Bundle args = intent.getBundleExtra("params");
            JsBridge.onSelectDialog(which, webView, args);
        }
    }

}
