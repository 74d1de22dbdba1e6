/*
 * Adds external routing on top of the base blocking decision. When the manager's main WebView
 * starts a terms page (type 9) or a page on a host outside the service (type 11), it hands the URL
 * to another app's viewer and stops the in-view load.
 */
package com.melvodor.nakamap.sdk.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.Nakamap;

class ManagerWebViewClient extends NakamapWebViewClient {
    
    final WebViewManager manager;
    
    ManagerWebViewClient(WebViewManager manager) {
        this.manager = manager;
    }
    
    @Override
    protected boolean shouldBlockUrl(WebView view, String url) {
        // The base decision is what gets returned; the external hand-off below only stops loading
        // and never changes it.
        boolean block = super.shouldBlockUrl(view, url);
        
        int switchType = WebViewManager.classifyUrl(url);
        WebViewManager.LOG.debug("[url] type: " + switchType + " " + url);
        switch (switchType) {
        
            // terms pages and foreign hosts open in an external activity
            case 9:
            case 11:
                // Limits the hand-off to the manager's own WebView.
                if (manager.webView.equals(view)) {
                    WebViewManager.LOG.debug("[url] switched content->external: " + url);
                    try {
                        // NEW_TASK lets the intent start from the shared client's context, which
                        // need not be an Activity.
                        Nakamap.sharedClient().getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        // If no app can view the URL, the trace is printed and the in-view load is
                        // still stopped below.
                        e.printStackTrace();
                    }
                    manager.webView.stopLoading();
                }
                break;
            default:
                break;
        }
        return block;
    }
}
