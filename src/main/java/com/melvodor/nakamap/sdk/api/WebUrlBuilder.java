package com.melvodor.nakamap.sdk.api;

import android.os.Bundle;

import com.melvodor.nakamap.sdk.util.UrlParams;

/**
 * Builds the service's URLs. The system property "nakamap.host" (host[:port], read on each call)
 * points all of the service's hosts at one server, such as a stand-in on this machine.
 */
public final class WebUrlBuilder implements ServiceUrls {

    private static String host(String name) {
        final String host = System.getProperty("nakamap.host");
        return host != null ? host : name + "service.example";
    }

    @Override
    public String getThanksHost() {
        return host("api.");
    }

    @Override
    public String getAppsHost() {
        // compared with the host of a URL, so without the port
        return host("apps.").replaceFirst(":\\d+$", "");
    }

    @Override
    public String getHost() {
        return host("");
    }

    @Override
    public String buildAppUrl(String clientId, String accessToken) {
        return buildGroupUrl(clientId, accessToken, null);
    }

    @Override
    public String buildGroupUrl(String clientId, String accessToken, Bundle params) {
        final Bundle query = new Bundle();
        query.putString("client_id", clientId);
        query.putString("token", accessToken);
        if (params != null) {
            query.putAll(params);
        }
        final String path = params != null ? "/sdk/group" : "/sdk/chat";
        return "https://" + host("apps.") + path + "?" + UrlParams.toQueryString(query);
    }
}
