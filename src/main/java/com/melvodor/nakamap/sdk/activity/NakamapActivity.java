/*
 * Chat screen. onCreate builds a web view with a badge overlaid at the right, registers an
 * ActivityReceiver, then handles the launching intent. Intents carry either a url extra or a VIEW
 * deep link on this client's nakamapapp- scheme, whose open host loads a checked chat URL and
 * whose bind host records a finished bind. The first focus gain after each start plays the
 * slide-in animations; hideBadge plays the slide-out ones, whose listener finishes the activity.
 * Pages load through the WebViewManager, or the signup page when no token is stored.
 */
package com.melvodor.nakamap.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.NakamapUrls;
import com.melvodor.nakamap.sdk.api.ApiClient;
import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.client.NakamapWebView;
import com.melvodor.nakamap.sdk.client.WebViewManager;
import com.melvodor.nakamap.sdk.util.ActivitySetup;
import com.melvodor.nakamap.sdk.util.ResourceUtils;
import com.melvodor.nakamap.sdk.util.Logger;
import com.melvodor.nakamap.sdk.util.UrlParams;
import com.melvodor.nakamap.sdk.view.DialogManager;
import com.melvodor.nakamap.sdk.view.NakamapBackView;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NakamapActivity extends Activity {
    final static Logger log = new Logger("nakamap-sdk [view]");

    /**
     * Action names are prefixed with the class's canonical name, so they are unique to this
     * activity; ActivityReceiver matches on them.
     */
    public static final String OPEN_ACTION = NakamapActivity.class.getCanonicalName() + ".OPEN";
    public static final String LOGOUT_ACTION = NakamapActivity.class.getCanonicalName() + ".LOGOUT";

    /**
     * Static, so every instance shares it; onStart sets it and the first focus gain clears it, so
     * the slide-in runs once per start.
     */
    private static boolean firstFocus = true;
    private final BroadcastReceiver receiver = new ActivityReceiver(this);

    /**
     * Set in onCreate and used directly by the receiver and animation listeners, so neither view
     * may be touched before onCreate.
     */
    WebViewManager chatController = null;
    NakamapBackView badgeView = null;
    DialogManager dialogManager = new DialogManager();


    /**
     * A null intent finishes the activity. VIEW intents must use the scheme nakamapapp- plus the
     * client id, or the activity finishes; any other intent passes its url extra, which may be
     * null, to openUrl.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (!("nakamapapp-" + Nakamap.sharedClient().clientID).equals(data.getScheme())) {
                finish();
                return;
            }

            String host = data.getHost();
            if ("open".equals(host)) {
                // The url parameter is required and must be an http or https URL on the chat
                // route's host; anything else, including a malformed URL, finishes the activity.
                String url = data.getQueryParameter("url");
                if (url == null || url.length() == 0) {
                    finish();
                } else {
                    try {
                        if (!isChatUrl(url)) {
                            finish();
                            return;
                        }
                        if (hasQuery(url)) {
                            url = url + "&";
                        } else {
                            url = url + "?";
                        }
                        url += "client_id=" + Nakamap.sharedClient().clientID;
                        loadUrl(url);
                    } catch (MalformedURLException e) {
                        finish();
                    }
                }
            } else if ("bind".equals(host)) {
                // Only a bind path ending in finished is handled; a success parameter records the
                // SSO bind and broadcasts OPEN_ACTION with the chat route. The activity then
                // finishes even if parsing failed, while other bind paths and other hosts leave it
                // open.
                if ("finished".equals(data.getLastPathSegment())) {
                    try {
                        Bundle params = UrlParams.parseUri(new URI(data.toString()));
                        for (String key : params.keySet()) {
                            Log.v("nakamap-sdk", "/bind/finished" + key + " = " + params.get(key));
                        }
                        if (params.containsKey("success")) {
                            PreferenceStore.put("ssoBound", Boolean.TRUE);
                            NakamapBroadcastManager manager = NakamapBroadcastManager.getInstance(this);
                            Nakamap sdk = Nakamap.sharedClient();
                            String token = (String) PreferenceStore.get("token");
                            manager.sendBroadcastSync(new Intent(OPEN_ACTION)
                                    .putExtra("url", NakamapUrls.resolveRoute(sdk.clientID, token)));
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    finish();
                    return;
                }
            }
        } else {
            openUrl(intent.getStringExtra("url"));
            return;
        }
    }

    /**
     * Starts both slide-out animations together: the badge's, whose end finishes the activity, and
     * the chat content's, whose listener disables the chat and the badge's click handler. Used on
     * logout, close and badge clicks.
     */
    final void hideBadge() {
        Animation out = AnimationUtils.loadAnimation(this, (Integer) ResourceUtils.getResource("anim",
                "nakamapsdk_badge_out"));
        out.setAnimationListener(new FinishListener(this));
        badgeView.startAnimation(out);

        Animation slideOut = AnimationUtils.loadAnimation(this, (Integer) ResourceUtils.getResource("anim",
                "nakamapsdk_chat_content_out"));
        slideOut.setAnimationListener(new EnableListener(this));
        chatController.startAnimation(slideOut);
    }

    final void applyExitTransition() {
        overridePendingTransition(
                ((Integer) ResourceUtils.getResource("anim", "nakamapsdk_activity_pending_transition_out")).intValue(),
                ((Integer) ResourceUtils.getResource("anim", "nakamapsdk_activity_pending_transition_in")).intValue());
    }

    private boolean hasQuery(String url) throws MalformedURLException {
        return new URL(url).getQuery() != null;
    }

    /**
     * True only for an http or https URL whose host equals, ignoring case, the host of the chat
     * route built from the client id and stored token; a malformed URL throws to the caller.
     */
    private boolean isChatUrl(String url) throws MalformedURLException {
        String token = (String) PreferenceStore.get("token");
        URL base = new URL(NakamapUrls.resolveRoute(Nakamap.sharedClient().clientID, token));
        URL target = new URL(url);
        String protocol = target.getProtocol();
        return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }

    /**
     * A null url loads the default chat route; otherwise the given URL loads with the stored
     * token, or the signup page does when no token is stored.
     */
    void openUrl(String url) {
        if (null == url) {
            showChatView();
        } else {
            showChatViewWithUrl(url, (String) PreferenceStore.get("token"));
        }
    }

    /**
     * Slide-in counterpart of hideBadge: the badge's listener gives it a click handler when it
     * ends, and the chat's listener keeps the chat disabled while it runs.
     */
    public void animIn() {
        Animation in = AnimationUtils.loadAnimation(this, (Integer) ResourceUtils.getResource("anim",
                "nakamapsdk_back_in"));
        in.setAnimationListener(new BadgeOutListener(this));
        badgeView.startAnimation(in);

        Animation slideIn = AnimationUtils.loadAnimation(this, (Integer) ResourceUtils.getResource("anim",
                "nakamapsdk_chat_content_in"));
        slideIn.setAnimationListener(new ChatInListener(this));
        chatController.startAnimation(slideIn);
    }

    void loadUrl(String url) {
        chatController.loadUrl(url);
    }

    /**
     * Receives OPEN_ACTION urls; unlike openUrl it ignores null instead of loading the default
     * route.
     */
    protected void handleUrl(String url) {
        log.debug("[url] " + url);
        if (url != null) {
            openUrl(url);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed, and only while the chat controller reports
        // itself active; every other event, including the back key's up event, goes to the default
        // dispatch.
        if (KeyEvent.ACTION_DOWN == event.getAction() && KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && chatController.isActive()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Nakamap.sharedClient().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.apply(this);

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);

        NakamapWebView webView = new NakamapWebView(this);
        // The _clear_sdk_cache_ flag, false when absent, clears the new web view's cache, history
        // and form data once; it is reset first so later launches keep their cache.
        Boolean clearWebCache = (Boolean) PreferenceStore.get("_clear_sdk_cache_", Boolean.FALSE);
        if (clearWebCache) {
            PreferenceStore.put("_clear_sdk_cache_", Boolean.valueOf(false));
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }

        // ActivityReceiver finds the web view by this id for the JS bridge calls it is sent.
        webView.setId((Integer) ResourceUtils.getResource("id", "nakamapsdk_webview"));
        webView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        layout.addView(webView);
        chatController = new WebViewManager(webView, null);

        badgeView = new NakamapBackView(this);
        // The badge wraps its content at the parent's right edge and is added after the web view,
        // so it draws on top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeView.setLayoutParams(params);
        layout.addView(badgeView);

        // Registered before handleIntent runs, so the OPEN_ACTION sent by a bind deep link has a
        // registered receiver here.
        IntentFilter filter = new IntentFilter(OPEN_ACTION);
        filter.addAction(LOGOUT_ACTION);
        filter.addAction(Actions.SHOW_DIALOG);
        filter.addAction(Actions.CLOSE);
        filter.addAction(Actions.CALL_JS_BRIDGE);
        NakamapBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        dialogManager.onResume(this);

        Nakamap.sharedClient().refreshTokenIfNeeded();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        NakamapBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        dialogManager.onPause();
        super.onDestroy();
    }

    /**
     * A reused activity handles each new intent the same way as its launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Last-seen time is stored in whole seconds, so 1500 ms becomes 1.
        PreferenceStore.put("lastSeenAt", System.currentTimeMillis() / 1000);
        NakamapBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(Nakamap.RECEIVED_NEW_MESSAGE));
    }

    @Override
    protected void onStart() {
        super.onStart();
        firstFocus = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the first focus gain after onStart plays the slide-in; later focus changes do
        // nothing until the next start.
        if (hasFocus && firstFocus) {
            animIn();
            firstFocus = false;
        }
    }

    public void showChatView() {
        Nakamap sdk = Nakamap.sharedClient();
        String token = (String) PreferenceStore.get("token");
        String url = NakamapUrls.resolveRoute(sdk.clientID, token);
        showChatViewWithUrl(url, token);
    }

    /**
     * With a token, a pending invitation is joined with &, so u?a=1 becomes u?a=1&invitation=x;
     * without a token the given URL is ignored and the signup URL is loaded.
     */
    public void showChatViewWithUrl(String url, String accessToken) {
        log.debug("showChatViewWithUrl", url, accessToken);
        if (accessToken != null) {
            String invitation = Nakamap.getInvitation();
            if (invitation != null) {
                url = String.format("%s&invitation=%s", url, invitation);
            }
            chatController.loadUrl(url);
        } else {
            chatController.loadUrl(ApiClient.buildSignupUrl(Nakamap.sharedClient()));
        }
    }
}
