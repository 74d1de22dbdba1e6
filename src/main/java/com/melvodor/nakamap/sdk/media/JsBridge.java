/*
 * Connects the embedded web page to native features. dispatch maps a bridge action name to a
 * handler, and replies go back by loading a javascript: URL that calls
 * bridge.returnValueFromObjectiveC with the request id and a JSON string. Picture posting spans
 * several calls: camera_getPicture broadcasts a picture menu, then onSelectDialog launches the
 * camera or gallery and records the URI and image options under the file name. A later
 * nakamap_post pops those entries through PostRequest, and selectedMode picks which menu resource
 * is shown.
 */
package com.melvodor.nakamap.sdk.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.exception.NakamapUnsupportedOperationException;
import com.melvodor.nakamap.sdk.util.Clipboard;
import com.melvodor.nakamap.sdk.util.Logger;
import com.melvodor.nakamap.sdk.util.ResourceUtils;
import com.melvodor.nakamap.sdk.view.DialogManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    private static final Logger logger = new Logger("nakamap-sdk [js]");

    private static volatile boolean selectedMode = false;

    /**
     * Keyed by the page-supplied file name; the pop methods remove entries, so each URI and
     * options object serves at most one post.
     */
    private static final Map<String, Uri> imageUris = new ConcurrentHashMap<String, Uri>();

    private static final Map<String, ImageOptions> thumbnailInfos = new ConcurrentHashMap<String, ImageOptions>();

    /**
     * dispatch switches on the index in this list, so the order here must match the case numbers
     * there.
     */
    private static final List<String> supportedActions = Arrays.asList(
        "camera_getPicture",
        "nakamap_post",
        "pasteboard_copy",
        "logout",
        "kvs_setValueForKey",
        "kvs_getValueForKey"
    );

    public static final String getBridgeName() {
        return "nakamapbridge";
    }

    public static void onSelectDialog(final int which, final WebView webView, final Bundle data) {
        logger.debug("onSelectDialog:", which, "::", data);

        FilePickerRequest filePickerRequest = null;
        // Reads the same keys that sendPictureMenuBroadcast packs into its params bundle.
        String requestId = data.getString("jsRequestId");
        Bundle jsParams = data.getBundle("jsParams");

        // 0 opens the camera and 1 the gallery, with which passed on as the picker mode; 2 is a
        // cancel that sends the page an "unselected" error; other values do nothing.
        switch (which) {
            case 0:
            case 1: {
                filePickerRequest = new FilePickerRequest(which, webView, jsParams, requestId);
                filePickerRequest.launchPicker();
                Uri pickedUri = filePickerRequest.getPickedUri();
                if (pickedUri != null) {
                    // Only the camera path yields a URI here; for a gallery pick getPickedUri
                    // returns null and nothing is stored.
                    imageUris.put(filePickerRequest.fileName, pickedUri);
                }
                // ConcurrentHashMap rejects null keys and values, so jsParams must carry a "file"
                // string.
                thumbnailInfos.put(filePickerRequest.fileName, filePickerRequest.imageOptions);
                break;
            }
            case 2: {
                returnErrorValue(webView, requestId, "unselected");
                setSelectedMode(false);
                break;
            }
        }
    }

    public static void dispatch(final String action, final Bundle data, final WebView webView, final String requestId) {
        // An unknown action gives index -1, which matches no case, so nothing runs and the page
        // gets no reply.
        switch (supportedActions.indexOf(action)) {
            case 0: {
                sendPictureMenuBroadcast(webView, data, requestId);
                break;
            }
            case 1: {
                handleNakamapPost(webView, data, requestId);
                break;
            }
            case 2: {
                copyToPasteboard(webView, data, requestId);
                break;
            }
            case 3: {
                clearNakamap(webView, data, requestId);
                break;
            }
            case 4: {
                storeKeyValue(webView, data, requestId);
                break;
            }
            case 5: {
                readKeyValue(webView, data, requestId);
                break;
            }
        }
    }

    private static void sendPictureMenuBroadcast(final WebView webView, final Bundle args, final String requestId) {
        final Bundle params = new Bundle();
        params.putString("jsRequestId", requestId);
        params.putBundle("jsParams", args);

        // selectedMode picks the alternate menu array; the resource id is sent with mode 2 and the
        // packed request parameters.
        final String name = selectedMode ? "nakamapsdk_picture_menu_selected" : "nakamapsdk_picture_menu";
        final Intent intent = new Intent(Actions.BROADCAST_ACTION).putExtra("action", Actions.PICTURE_MENU_ACTION).putExtra("mode", 2).putExtra("keysResouceId", (Integer) ResourceUtils.getResource("array", name)).putExtra("params", params);
        final NakamapBroadcastManager manager = NakamapBroadcastManager.getInstance(webView.getContext());
        manager.sendBroadcast(intent);
    }

    public static void returnResultToJs(final WebView webView, final String requestId, final Object results) {
        returnJsonValue(webView, requestId, "result", results);
    }

    public static void returnErrorValue(final WebView webView, final String requestId, final Object error) {
        returnJsonValue(webView, requestId, "error", error);
    }

    public static void returnValueToJs(final WebView webView, final String requestId, final String value) {
        // Both arguments are escaped for the single-quoted literals; a null passed here is
        // formatted as the text null.
        final String methodCall = String.format("javascript:bridge.returnValueFromObjectiveC('%s', '%s');", escapeJsString(requestId), escapeJsString(value));
        logger.debug(requestId, "|", methodCall);

        webView.loadUrl(methodCall);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(final String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, since the other order would double
        // the backslashes just added; it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static void returnJsonValue(final WebView webView, final String requestId, final String key, final Object value) {
        try {
            final JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null value reaches the page
            // as {}.
            json.put(key, value);
            returnValueToJs(webView, requestId, json.toString());

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSupportedAction(final String action) {
        return supportedActions.indexOf(action) > -1;
    }

    public static void setSelectedMode(final boolean mode) {
        selectedMode = mode;
    }

    static Uri popImageUri(final String key) {
        return imageUris.remove(key);
    }

    static ImageOptions popThumbnailInfo(final String key) {
        return thumbnailInfos.remove(key);
    }

    static void putImageUri(final String key, final Uri uri) {
        logger.debug("putImageUriForKey", key, "=", uri);

        imageUris.put(key, uri);
    }

    private static void handleNakamapPost(final WebView webView, final Bundle data, final String callbackId) {
        // Resets the menu choice so the next picture request shows the default menu.
        selectedMode = false;

        logger.debug("nakamap_post", callbackId, "::", data);

        // A new single-thread executor is made per post, and PostTask shuts it down after send, so
        // the upload runs off the calling thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final PostRequest postRequest = new PostRequest(webView, callbackId, data);
        executor.submit(new PostTask(postRequest, executor));
   }

   private static void copyToPasteboard(final WebView webView, final Bundle data, final String callbackId) {
        final String text = data.getString("text");
        // None of the branches reply to the page; a null or empty text is only logged.
        if (text == null) {
            logger.debug("pasteboard_copy", "paramater text is not contains");

        } else if (text.length() == 0) {
            logger.debug("pasteboard_copy", "text length == 0");

        } else {
            try {
                Clipboard.impl.copyText(text);

            } catch (final NakamapUnsupportedOperationException e) {
                // When copying is unsupported, a dialog shows a localized message instead.
                final String message = ResourceUtils.getStringResource(webView.getContext(), "nakamapsdk_unsupported_pasteboart_copy");
                final Bundle params = new Bundle();
                params.putString("message", message);
                new DialogManager().show(webView.getContext(), params);
            }
        }
    }

    private static void clearNakamap(final WebView webView, final Bundle data, final String callbackId) {
        Nakamap.clear();

        final Intent intent = new Intent(NakamapActivity.LOGOUT_ACTION);
        final NakamapBroadcastManager manager = NakamapBroadcastManager.getInstance(webView.getContext());
        manager.sendBroadcast(intent);
    }

    private static void storeKeyValue(final WebView webView, final Bundle data, final String callbackId) {
        final String key = data.getString("key");
        final String value = data.getString("value");

        // Null or empty keys are ignored, a null value is passed to PreferenceStore as is, and no
        // reply is sent.
        if (!TextUtils.isEmpty(key)) {
            PreferenceStore.put(key, value);
        }
    }

    private static void readKeyValue(final WebView webView, final Bundle data, final String callbackId) {
        final String key = data.getString("key");

        if (!TextUtils.isEmpty(key)) {
            // The stored value must be a String or the cast throws ClassCastException; a null
            // value reaches the page as {}.
            final String value = (String) PreferenceStore.get(key);
            returnResultToJs(webView, callbackId, value);
        }
    }
}
