/*
 * Base for JavaScript bridge requests, holding the WebView and the callback id that replies go
 * back to.
 */
package com.melvodor.nakamap.sdk.media;

import android.webkit.WebView;

public abstract class BridgeRequest {

    protected final WebView webView;

    protected final String callbackId;

    BridgeRequest(final WebView webView, final String callbackId) {
        super();

        this.webView = webView;
        this.callbackId = callbackId;
    }
}
