/*
 * Sends HTTP requests to the service through one shared client on a cached thread pool. Each
 * request is wrapped in a RequestTask, which executes it, reads the body as UTF-8 and posts a
 * ResponseTask to the main looper, where the callback runs. initHttpClient must run before any
 * request, since client stays null until then. post builds form-encoded POSTs from key and value
 * pairs, which the token refresh and the install report use.
 */
package com.melvodor.nakamap.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapUrls;
import com.melvodor.nakamap.sdk.client.HttpResponseCallback;
import com.melvodor.nakamap.sdk.util.Logger;
import com.melvodor.nakamap.sdk.util.UrlParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the service. Each request runs off the main thread; its response and body (both null
 * when no response came) go to the callback on the main thread.
 */
public final class ApiClient {
    public static final String ACTION_ACCESS_TOKEN_FETCHED = ApiClient.class.getCanonicalName() + ".ACCESS_TOKEN_FETCHED";
    public static final String ACTION_CHAT_RECEIVED = ApiClient.class.getCanonicalName() + ".CHAT_RECEIVED";

    private static final Logger logger = new Logger("nakamap-sdk [api]");
    /**
     * Cached pool: idle threads are reused and new ones are made as needed, with no cap on
     * concurrent requests.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static HttpClient client;

    private static final class RequestTask implements Runnable {
        final HttpUriRequest request;
        final HttpResponseCallback callback;

        RequestTask(HttpUriRequest request, HttpResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpResponse response = null;
            String content = null;
            try {
                response = client.execute(request);
                // A response without an entity gives null content with a non-null response.
                content = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
            } catch (IOException e) {
                logger.error("request failed:", request.getURI(), e);
                response = null;
            }
            // A new main-looper Handler per request delivers the result on the main thread,
            // whichever thread ran the request.
            new Handler(Looper.getMainLooper()).post(new ResponseTask(callback, response, content));
        }
    }

    private static final class ResponseTask implements Runnable {
        final HttpResponseCallback callback;
        final HttpResponse response;
        final String content;

        ResponseTask(HttpResponseCallback callback, HttpResponse response, String content) {
            this.callback = callback;
            this.response = response;
            this.content = content;
        }

        @Override
        public void run() {
            callback.onResponse(response, content);
        }
    }

    public static synchronized void initHttpClient(Context context) {
        // Only the first call builds the client; later calls, with any context, keep it.
        if (client == null) {
            client = HttpClientBuilder.create().useSystemProperties()
                    .setUserAgent("NakamapSDK/1.61 (Android; " + context.getPackageName() + ")").build();
        }
    }

    /** Sends the request off the main thread. */
    public static void send(HttpPost request, HttpResponseCallback callback) {
        executor.execute(new RequestTask(request, callback));
    }

    /** Sends the request on the calling thread, which must not be the main thread. */
    public static void execute(HttpPost request, HttpResponseCallback callback) {
        // The request blocks the caller, but the callback is still posted to the main thread.
        new RequestTask(request, callback).run();
    }

    /** GETs the path with the access token. */
    public static void request(String path, String accessToken, HttpResponseCallback callback) {
        // No body is sent; the token goes in the URL that NakamapUrls builds.
        executor.execute(new RequestTask(new HttpGet(NakamapUrls.buildTokenUrl(path, accessToken)), callback));
    }

    public static void refreshAccessToken(String accessToken, HttpResponseCallback callback) {
        // Posts grant_type=refresh_token and the token as form fields.
        send(post("/oauth/token", "grant_type", "refresh_token", "token", accessToken), callback);
    }

    /** Tells the service which app uses the SDK. */
    public static void sendReport(Context context, String clientId, String packageName, String label) {
        // Stays empty when no package of that name is installed, and the report is sent anyway.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        send(post("/1/report", "client_id", clientId, "package", packageName, "label", label, "version", version,
                "install_id", (String) PreferenceStore.get("installId")), new ReportCallback());
    }

    private static final class ReportCallback implements HttpResponseCallback {
        @Override
        public void onResponse(HttpResponse response, String content) {
            // Only logs the status line, or null when the request got no response.
            logger.debug("report:", response != null ? response.getStatusLine() : null);
        }
    }

    /** The sign-up page, which ends on the OAuth callback URL with the access token. */
    public static String buildSignupUrl(Nakamap nakamap) {
        final Bundle params = new Bundle();
        params.putString("client_id", nakamap.clientID);
        params.putString("name", nakamap.getNewAccountBaseName());
        // The redirect target is the API host's OAuth callback path, not the web host that serves
        // the sign-up page.
        params.putString("redirect_uri", "https://" + NakamapUrls.getBaseUrl() + NakamapUrls.getOauthCallbackPath());
        return "https://" + NakamapUrls.getWebUrl() + "/sdk/signup?" + UrlParams.toQueryString(params);
    }

    private static HttpPost post(String path, String... keysAndValues) {
        final HttpPost req = new HttpPost(NakamapUrls.buildUrl(path));
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Arguments alternate key and value, so ("a","1","b","2") gives the form body a=1&b=2; an
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        try {
            req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return req;
    }

    private ApiClient() {
    }
}
