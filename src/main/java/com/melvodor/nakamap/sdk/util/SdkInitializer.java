package com.melvodor.nakamap.sdk.util;

import android.content.Context;

import com.melvodor.nakamap.sdk.api.PreferenceStore;

import java.util.UUID;

/**
 * Prepares the SDK's stored state when Nakamap is set up.
 */
public final class SdkInitializer {
    static final String SDK_VERSION = "1.61";

    /** Gives this installation its id, which Nakamap.clear keeps. */
    public static void init(Context context, String clientId) {
        if (PreferenceStore.get("installId") == null) {
            PreferenceStore.put("installId", UUID.randomUUID().toString());
        }
    }

    /** After the SDK changes version, the chat screen clears its web cache once. */
    public static void init(Context context) {
        if (!SDK_VERSION.equals(PreferenceStore.get("sdkVersion"))) {
            PreferenceStore.put("sdkVersion", SDK_VERSION);
            PreferenceStore.put("_clear_sdk_cache_", Boolean.TRUE);
        }
    }

    private SdkInitializer() {
    }
}
