/*
 * Routes broadcasts sent to the chat activity onto it. Open requests load a URL, while logout and
 * close requests start the hide animations. Dialog requests go to its dialog manager, and JS
 * bridge calls are parsed and run against its web view. The activity registers one instance for
 * these actions in onCreate and unregisters it in onDestroy.
 */
package com.melvodor.nakamap.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.media.JsBridge;
import com.melvodor.nakamap.sdk.util.ResourceUtils;
import com.melvodor.nakamap.sdk.util.UrlParams;

import java.net.URI;

class ActivityReceiver extends BroadcastReceiver {
    final NakamapActivity activity;

    ActivityReceiver(NakamapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (NakamapActivity.OPEN_ACTION.equals(action)) {
            activity.handleUrl(intent.getStringExtra("url"));
        } else if (NakamapActivity.LOGOUT_ACTION.equals(intent.getAction())) {
            activity.hideBadge();
        } else if (Actions.SHOW_DIALOG.equals(action)) {
            Bundle info = intent.getExtras();
            activity.dialogManager.show(activity, info);
        } else if (Actions.CALL_JS_BRIDGE.equals(action)) {
            // The bridge URL's host names the method, with dots turned into underscores, and its
            // query parameters become the arguments; a host of a.b gives the method name a_b.
            URI uri = URI.create(intent.getStringExtra("url"));
            String methodName = uri.getHost().replace('.', '_');
            Bundle args = UrlParams.parseUri(uri);
            // __id carries the callback id the result is returned under; it is removed so only the
            // method's own arguments are dispatched.
            String callbackId = args.getString("__id");
            args.remove("__id");
            WebView webview = (WebView) activity.findViewById(((Integer) ResourceUtils.getResource("id", "nakamapsdk_webview")).intValue());

            if (JsBridge.isSupportedAction(methodName)) {
                JsBridge.dispatch(methodName, args, webview, callbackId);
            } else {
                NakamapActivity.log.error("unkown method NakamapJSBridge." + methodName + "(Bundle,WebView,String)");
                JsBridge.returnErrorValue(webview, callbackId, "unknown method: " + methodName);
            }
        } else if (Actions.CLOSE.equals(action)) {
            activity.hideBadge();
        }
    }
}
