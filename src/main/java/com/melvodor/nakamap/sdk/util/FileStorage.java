package com.melvodor.nakamap.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Files the SDK writes for itself, kept in the app's cache directory.
 */
public final class FileStorage {

    public static File getFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
