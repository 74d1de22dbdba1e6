package com.melvodor.nakamap.sdk.client;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.api.Actions;

/**
 * Exposed to the chat page as nakamapsdk_android_webkit_interface: close() closes the chat screen.
 * Only the service's own pages (WebViewManager.isServiceHost) may use it; the view also shows
 * sign-in pages of other hosts.
 */
final class CloseWebkitInterface {

    private final WebView view;

    CloseWebkitInterface(WebView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void close() {
        // Page scripts call this on another thread; the view's URL is read on its own.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (WebViewManager.isServiceHost(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    NakamapBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(Actions.CLOSE));
                }
            }
        });
    }
}
