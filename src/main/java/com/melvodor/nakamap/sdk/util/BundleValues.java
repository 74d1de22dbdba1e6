/*
 * Reads numbers that a Bundle stores as strings, falling back to the caller's default.
 */
package com.melvodor.nakamap.sdk.util;

import android.os.Bundle;
import android.text.TextUtils;

public final class BundleValues {
    public static float getFloat(Bundle params, String key, float def) {
        String val = params.getString(key);
        // An absent or empty value keeps def, and text that fails to parse, such as "abc", also
        // returns def after the stack trace, while "3.5" gives 3.5f.
        if (!TextUtils.isEmpty(val)) {
            try {
                def = Float.parseFloat(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    public static int getInt(Bundle params, String key, int def) {
        String val = params.getString(key);
        if (!TextUtils.isEmpty(val)) {
            try {
                def = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

}
