package com.melvodor.nakamap.sdk.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class UrlParams {
    /**
     * Parse query string as params.
     * 
     * @param queryString Query string to parse.
     * @return Parsed params.
     */
    private static Bundle parseQueryString(String queryString) {
        final Bundle params = new Bundle();
        if (queryString != null) {
            // "&amp;" is turned back into "&" before splitting into parts. Each key and value is
            // decoded after the split, so an encoded "&" or "=" stays in its value.
            final String[] parts = queryString.replaceAll("&amp;", "&").split("&");
            for (String part : parts) {
                // A part without exactly one "=", such as "a" or "a=b=c", is dropped. For a
                // duplicate key the last value wins.
                final String[] pair = part.split("=");
                if (pair.length == 2) {
                    try {
                        params.putString(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return params;
                    }
                }
            }
        }
        return params;
    }

    /**
     * Parse params from {@link URI}.
     * 
     * @param uri URI to parse.
     * @return Parsed params.
     */
    public static Bundle parseUri(URI uri) {
        // The query is decoded as UTF-8. A later duplicate key overwrites an earlier one, and a
        // null uri gives an empty Bundle.
        Bundle bundle = new Bundle();
        if (uri != null) {
            List<NameValuePair> pairs = URLEncodedUtils.parse(uri, "UTF-8");
            for (NameValuePair nameValuePair : pairs) {
                bundle.putString(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        return bundle;
    }

    /**
     * Build query string from bundle.
     * 
     * @param params Params to encode.
     * @return Encoded query string.
     */
    public static final String toQueryString(Bundle params) {
        // Only String values are written. Null keys and values that are null or not Strings are
        // skipped, and the order follows the Bundle's key set.
        Iterator<String> keys = params.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        for (; keys.hasNext();) {
            String k = keys.next();
            if (k == null) {
                continue;
            }
            String v = params.getString(k);
            if (v == null) {
                continue;
            }
            try {
                // "&" goes before every pair but the first, so {a:"1", b:"x y"} gives "a=1&b=x+y".
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(k, "UTF-8")).append("=").append(URLEncoder.encode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Parse fragment of {@link URI} as {@link Bundle}.
     * 
     * @param uri URI whose fragment is parsed.
     * @return Parsed params.
     */
    public static Bundle parseFragment(URI uri) {
        // The raw fragment is used, so parseQueryString decodes it exactly once. uri must not be
        // null, and a URI without a fragment gives an empty Bundle.
        String fragment = uri.getRawFragment();
        return parseQueryString(fragment);
    }
}
