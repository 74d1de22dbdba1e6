/*
 * Base WebView client for the SDK. Each page start and each override request asks the shared
 * client whether the URL may load, and stops or refuses it when not. lastUrl links the two
 * callbacks so a URL just checked in onPageStarted is not checked again by the next override call.
 * Load errors raise a non-cancelable dialog, and SSL errors cancel the load. Subclasses extend
 * shouldBlockUrl to add routing.
 */
package com.melvodor.nakamap.sdk.client;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.R;
import com.melvodor.nakamap.sdk.util.Logger;

class NakamapWebViewClient extends WebViewClient {
    
    private static final Logger LOG = new Logger("nakamap-sdk [client]");
    
    /**
     * Set to each started URL and reset to the empty string after every override check, so the
     * skip applies to at most one following call.
     */
    private String lastUrl = null;
    
    protected boolean shouldBlockUrl(WebView view, String url) {
        // Blocks exactly when the shared client declines to start loading the URL.
        return !Nakamap.sharedClient().shouldStartLoadingUrl(view, url);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Focus goes back to the view after each finished load.
        view.requestFocus();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LOG.debug("onPageStarted " + view.getTag());
        
        lastUrl = url;
        
        if (shouldBlockUrl(view, url)) {
            view.stopLoading();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        // Not cancelable, so OK is the only way out, and OK always sends the dismiss broadcast.
        builder.setCancelable(false);
        builder.setMessage(R.string.nakamapsdk_failed_open_nakamap_activity);
        builder.setPositiveButton(android.R.string.ok, new ErrorDialogClickListener(this, view));
        AlertDialog dlg = builder.create();
        dlg.show();
        
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the request; no page loads over a connection that failed
        // validation.
        handler.cancel();
        Log.e("nakamap-sdk", "onReceivedSslError: " + error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG.debug("shouldOverrideUrlLoading " + view.getTag());
        
        boolean block = false;
        
        // skip the URL already checked in onPageStarted
        if (!url.equals(lastUrl)) {
            block = shouldBlockUrl(view, url);
        }
        // Example: onPageStarted for URL A sets lastUrl to A. The next override for A skips the
        // check and returns false. Any later override for A is checked, since lastUrl is now
        // empty.
        lastUrl = "";
        return block;
    }
}
