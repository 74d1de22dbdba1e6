package com.melvodor.nakamap.sdk.api;

import android.os.Bundle;

/**
 * The service's hosts and page URLs.
 */
public interface ServiceUrls {
    /** Host (with port, if any) of the API. */
    String getThanksHost();

    /** Host name of the chat pages, which also receives the OAuth callback. */
    String getAppsHost();

    /** Host (with port, if any) of the web site: sign-up and sign-in pages. */
    String getHost();

    String buildAppUrl(String clientId, String accessToken);

    String buildGroupUrl(String clientId, String accessToken, Bundle params);
}
