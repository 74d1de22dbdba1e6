package com.melvodor.nakamap.sdk;

import android.os.Bundle;

import com.melvodor.nakamap.sdk.api.ServiceUrls;
import com.melvodor.nakamap.sdk.api.WebUrlBuilder;

/**
 * URLを取得するクラスです。
 *
 */
public final class NakamapUrls {

    private static final ServiceUrls api = new WebUrlBuilder();

    /**
     * ホストを返します。
     *
     * @return URL
     */
    public static String getHost() {
        return api.getThanksHost();
    }

    /**
     * ホストと指定されたパスを繋げた文字列を返します。
     *
     * @param path
     *            URLの後に繋げたいパス
     * @return URL
     */
    public static String buildUrl(final String path) {
        return "https://" + getHost() + path;
    }

    /**
     * 指定されたURI文字列で利用できるURLを返します。
     *
     * @param uri
     *            URI
     * @param path
     *            URLの後に繋げたいパス
     * @return URL
     */
    public static String resolveRoute(final String uri, final String path) {
        return api.buildAppUrl(uri, path);
    }
    
    /**
     * 指定されたURI文字列とクエリのふたつで利用できるURLを返します。
     *
     * @param uri
     *            URI
     * @param path
     *            URLの後に繋げたいパス
     * @param params
     *            クエリ文字列
     * @return URL
     */
    public static String resolveRouteWithBundle(final String uri, final String path, final Bundle params) {
        return api.buildGroupUrl(uri, path, params);
    }
    
    /**
     * ベースとなるURLを返します。
     * @return URL
     */
    public static String getBaseUrl() {
        return api.getAppsHost();
    }
    
    /**
     * 指定されたURLにトークンを繋げたURLを返します。
     *
     * @param url
     *            URL
     * @param accessToken
     *            アクセストークン
     * @return URL
     */
    public static String buildTokenUrl(final String url, final String accessToken) {
        final String tokenUrl = new StringBuilder()
                .append("https://")
                .append(getHost())
                .append(url)
                .append("?token=")
                .append(accessToken)
                .toString();
        
        return tokenUrl;
    }
    
    /**
     * メインのホストを返します。
     * @return URL
     */
    public static String getWebUrl() {
        return api.getHost();
    }

    /**
     * OAuthのコールバックパスを返します。
     * @return パス
     */
    public static String getOauthCallbackPath() {
        return "/oauth_callback";
    }
}
