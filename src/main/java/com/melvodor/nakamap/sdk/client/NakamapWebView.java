/*
 * A WebView set up for the SDK's pages: JavaScript on, DOM storage on from API level 7, an
 * overlaid vertical scrollbar, and a script interface exposed from API level 17. While attached to
 * a window, it receives JS-call broadcasts through the SDK's broadcast manager and hands them to
 * its receiver. Detaching unregisters that receiver, so registration follows the window lifecycle.
 */
package com.melvodor.nakamap.sdk.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.util.Logger;

public final class NakamapWebView extends WebView {
    
    private static final Logger LOG = new Logger("nakamap-sdk [webview]");
    
    private final WebChromeClient chromeClient = new WebViewChromeClient(this);
    private final BroadcastReceiver receiver = new WebViewBroadcastReceiver(this);
    /**
     * Public so other code can reach the same object page scripts see; below API level 17 it is
     * created but never exposed.
     */
    public final Object jsInterface;
    
    @SuppressWarnings("deprecation")
    public NakamapWebView(Context context) {
        super(context);
        
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // The DOM storage setting is guarded by API level and kept in a separate helper.
        if (Build.VERSION.SDK_INT >= 7) {
            setDomStorageEnabled(webSettings);
        }
        
        setVerticalScrollbarOverlay(true);
        jsInterface = new CloseWebkitInterface(this);
        // Exposes jsInterface to page scripts under this global name. Before API level 17 page
        // scripts could reach any Java class through it by reflection, so older devices go without.
        if (Build.VERSION.SDK_INT >= 17) {
            this.addJavascriptInterface(jsInterface, "nakamapsdk_android_webkit_interface");
        }
        setFocusable(true);
    }
    
    
    private void setDomStorageEnabled(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Actions.ACTION_JS_CALL);
        // Registered on attach rather than in the constructor, so JS calls arrive only while the
        // view is in a window; the unregister in onDetachedFromWindow balances it.
        NakamapBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Unregistering first stops JS-call delivery before the rest of the detach runs.
        NakamapBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }
    
}
