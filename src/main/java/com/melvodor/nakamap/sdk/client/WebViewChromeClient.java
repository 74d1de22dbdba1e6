/*
 * Chrome client tied to an SDK WebView; console messages and JavaScript alerts go straight to the
 * default WebChromeClient handling, so pages see stock behavior.
 */
package com.melvodor.nakamap.sdk.client;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {

    final NakamapWebView webView;
    
    WebViewChromeClient(NakamapWebView webView) {
        this.webView = webView;
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }
    
    @Override
    public boolean onJsAlert(WebView view, java.lang.String url, java.lang.String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

}
