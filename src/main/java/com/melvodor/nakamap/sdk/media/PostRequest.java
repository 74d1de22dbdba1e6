/*
 * Sends a form post started by the page to the service and returns the reply to the page. The
 * constructor turns the page's data into the target URL, adds the access token and looks up a
 * picked image URI. send, run off the calling thread by PostTask, builds a multipart body with an
 * optional resized image and executes it with ApiClient, whose reply arrives in onResponse.
 */
package com.melvodor.nakamap.sdk.media;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapUrls;
import com.melvodor.nakamap.sdk.api.ApiClient;
import com.melvodor.nakamap.sdk.client.HttpResponseCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostRequest extends BridgeRequest implements HttpResponseCallback {

    private final String url;

    private final Uri imageUri;

    private final Bundle params;

    private final String imageKey;

    private String pickedPath = null;

    PostRequest(final WebView webView, final String callbackId, final Bundle data) {
        super(webView, callbackId);

        Log.v("nakamap-sdk", "JsPostRequest: " + data);

        url = NakamapUrls.buildUrl(data.getString("__url"));
        // "__url" only selects the target, so it is removed before the rest becomes form fields;
        // this changes the caller's bundle, which params shares.
        data.remove("__url");

        // "image" takes precedence; without it the key is "icon", whether or not an icon value
        // exists.
        if (data.containsKey("image")) {
            imageKey = "image";

        } else {
            imageKey = "icon";
        }

        data.putString("token", Nakamap.accessToken());

        imageUri = resolveFileUri(data, imageKey);
        params = data;
    }

    private Uri resolveFileUri(final Bundle data, final String key) {
        final String value = data.getString(key);

        Log.v("nakamap-sdk", "JsPostRequest " + key + " = " + value);

        if (!TextUtils.isEmpty(value) && value.startsWith("file://")) {
            // pickedPath is set here as a side effect and later keys the thumbnail-options lookup
            // in send; it must match the file name the picker stored under.
            pickedPath = value.substring("file://".length());

            return JsBridge.popImageUri(pickedPath);
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    public void send() {
        final MultipartEntity entity = new MultipartEntity();

        File thumbnail = null;

        if (imageUri != null) {
            final ImageOptions imageOptions = JsBridge.popThumbnailInfo(pickedPath);
            // Without stored options, the image is resized to fit 640 and saved at quality 80.
            int uploadSize = 640, quality = 80;

            if (imageOptions != null) {
                uploadSize = imageOptions.uploadSize;
                quality = imageOptions.quality;
            }

            thumbnail = ImageFiles.createThumbnail(webView.getContext(), imageUri, uploadSize, quality);
        }

        params.putString("lang", Locale.getDefault().getLanguage());

        for (final String key : params.keySet()) {
            final String value = params.getString(key);

            if (value != null) {
                entity.addPart(key, StringBody.create(value, "text/plain", Charset.forName("UTF-8")));
            }
        }
        if (thumbnail != null) {
            entity.addPart(imageKey, new FileBody(thumbnail));
        }

        final HttpPost post = new HttpPost(url);
        post.setEntity(entity);

        ApiClient.execute(post, this);
    }

    @Override
    public void onResponse(final HttpResponse response, final String content) {
        // The HTTP status is not checked; only a null body counts as an I/O error, and an "error"
        // key in the JSON decides between error and result.
        if (content == null) {
            JsBridge.returnErrorValue(webView, callbackId, "i/o error");

        } else {
            try {
                final JSONObject json = new JSONObject(content);

                if (json.has("error")) {
                    JsBridge.returnErrorValue(webView, callbackId, json.getString("error"));
                } else {
                    JsBridge.returnResultToJs(webView, callbackId, json);
                }

            } catch (final JSONException e) {
                e.printStackTrace();

                JsBridge.returnErrorValue(webView, callbackId, "json parse error");
            }
        }
    }
}
