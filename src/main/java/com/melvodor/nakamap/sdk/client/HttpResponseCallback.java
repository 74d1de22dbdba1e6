package com.melvodor.nakamap.sdk.client;

import org.apache.http.HttpResponse;

/**
 * Receives the HTTP response together with its body as a string.
 */
public interface HttpResponseCallback {
    /**
     * @param response http response.
     * @param content response content.
     */
    void onResponse(HttpResponse response, String content);
}
