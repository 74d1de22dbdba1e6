/*
 * Owns the SDK's main WebView, installs a ManagerWebViewClient on it, and forwards load, animation
 * and enable calls to it. The core is classifyUrl, which maps a URL to an integer route type by
 * testing cases in a fixed order: blank and SSO strings, service sign-in pages, a whitelist of
 * sign-in and social-login addresses, the OAuth callback, signup and mail sign-in, then the SDK,
 * mailto, invite and bridge schemes, terms pages, non-web schemes an installed app can open, and
 * hosts outside the service. The first match wins, so reordering the checks changes routes.
 */
package com.melvodor.nakamap.sdk.client;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapUrls;
import com.melvodor.nakamap.sdk.media.JsBridge;
import com.melvodor.nakamap.sdk.util.Logger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * WebViewManager manages the main WebView and URL filtering.
 */
public final class WebViewManager {
    
    /**
     * Entries with a dot before the first slash are host-qualified; the others are path fragments
     * that only match on service hosts.
     */
    private static final List<String> whitelistPaths = Arrays.asList(
            "signin/twitter",
            "signin/facebook",
            "twitter.com/oauth",
            "facebook.com/",
            "sdk/signin/twitter"
            );
    
    /**
     * Compared with the whole URL string, so a query string or trailing slash makes a terms URL
     * miss.
     */
    private static final List<String> termsUrls = Arrays.asList(
            "http://service.example/terms",
            "http://service.example/faq"
        );
    
    static final Logger LOG = new Logger("nakamap-sdk [webviewmanager]");
    
    private final NakamapWebViewClient webViewClient = new ManagerWebViewClient(this);
    
    final NakamapWebView webView;
    
    public WebViewManager(NakamapWebView webView, NakamapWebView contentWebView) {
        this.webView = webView;
        
        this.webView.setWebViewClient(webViewClient);
    }
    
    // 外部Activityに渡せるかどうかチェックする
    private static final boolean hasActivityFor(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = Nakamap.sharedClient().getContext().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        // True when at least one installed activity resolves a VIEW intent for the URI; a null
        // list counts as none.
        return infos != null && infos.size() > 0;
    }
    
    // host-qualified entries match the host (or a subdomain of it) and the start of the path;
    // path-only entries match the path on the service's own hosts
    private static boolean matchesWhitelist(String pattern, String host, String path) {
        // URIs without a host, such as mailto links, never match.
        if (host == null) {
            return false;
        }
        String p = path == null ? "" : path;
        // Example: "twitter.com/oauth" splits into host "twitter.com" and path "/oauth". Host
        // "api.twitter.com" with path "/oauth/authorize" matches. "nottwitter.com" fails, because
        // a subdomain must be joined by a dot.
        int slash = pattern.indexOf('/');
        String patternHost = slash > -1 ? pattern.substring(0, slash) : pattern;
        if (patternHost.indexOf('.') > -1) {
            String patternPath = slash > -1 ? pattern.substring(slash) : "";
            // A fixed locale keeps the lowercasing stable, so case differences in the URL host
            // don't defeat the match.
            String h = host.toLowerCase(Locale.ENGLISH);
            boolean hostMatches = h.equals(patternHost) || h.endsWith("." + patternHost);
            return hostMatches && p.startsWith(patternPath);
        }
        // Path-only example: "signin/twitter" matches the path "/sdk/signin/twitter" on a service
        // host, because indexOf finds it anywhere in the path.
        boolean serviceHost = host.equals(NakamapUrls.getHost())
                || host.equals(NakamapUrls.getBaseUrl())
                || host.equals(NakamapUrls.getWebUrl());
        return serviceHost && p.indexOf(pattern) > -1;
    }
    
    /**
     * Returns 0 for URLs the in-app WebView loads itself; other values pick special handling, with
     * 9 and 11 acted on by ManagerWebViewClient.
     */
    static int classifyUrl(String url) {
        
        if ("about:blank".equals(url)) {
            return 2;
        }
        
        if ("nakamap-sso://".equals(url)) {
            return 14;
        }
        
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
                
        if (NakamapUrls.getWebUrl().equals(host)) {
            // Exact path match only, so "/sdk/signin/mail" on the web host is not caught here and
            // reaches type 13 below.
            if ("/sdk/signin".equals(path) || "/signin".equals(path)) {
                return 1;  
            }
        }
        
        for (Iterator<String> iterator = whitelistPaths.iterator(); iterator.hasNext();) {
            String p = iterator.next();
            if (matchesWhitelist(p, host, path)) {
                return 3;  
            }
        }
        
        // OAuth callback
        if ("https".equals(scheme) && 
                NakamapUrls.getBaseUrl().equals(host) 
                && NakamapUrls.getOauthCallbackPath().equals(path)) {
            return 4;
        } else
        
        // sdk/signup の場合
        if (url.indexOf("https://"+ NakamapUrls.getWebUrl() + "/sdk/signup") > -1) {
            return 12;
        } else
        if (url.indexOf("https://"+ NakamapUrls.getWebUrl() + "/sdk/signin/mail") > -1) {
            return 13;
        } else
        
        // Nakamap SDK用のリンク
        if (scheme.startsWith("nakamapsdk")) {
            return 5;
        } else
        
        // mailto links
        if ("mailto".equals(scheme)) {
            return 6;
        } else
        
        // 招待状の場合
        if ("nakamap".equals(scheme) && "invited".equals(host)) {
            return 7;
        } else
        
        // WebViewのJSブリッジ
        if (JsBridge.getBridgeName().equals(scheme)) {
            return 8;
        } else 
        
        // Terms and condition
        if (termsUrls.indexOf(url) > -1) {
            return 9;
        } else
        
        if (hasActivityFor(uri)) {
            // Web URLs that some app could open are not diverted and fall through to the host
            // check, so only other schemes return 10.
            if ("http".equals(scheme)
                     || "https".equals(scheme)) {
                // else continue
            } else {
                return 10;
            }
        }
        
        // hosts other than the service's own
        if (!isServiceHost(host)) {
            // Example: an https page on any host other than the service host or base URL returns
            // 11, which ManagerWebViewClient opens externally.
            return 11;
        }
        
        // URLs to be handled by Nakamap WebView
        return 0;
    }
    
    static boolean isServiceHost(String host) {
        // A host counts as the service's own only if it equals getHost() or getBaseUrl() exactly.
        return NakamapUrls.getHost().equals(host) || NakamapUrls.getBaseUrl().equals(host);
    }
    
    public void startAnimation(final Animation animation) {
        // Animation requests are ignored unless the view is visible.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.startAnimation(animation);
        }
    }
    
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
    
    /**
     * Enables or disables the WebView.
     */
    public void setEnabled(final boolean enabled) {
        webView.setEnabled(enabled);
    }
    
    public boolean isActive() {
        return false;
    }

}
