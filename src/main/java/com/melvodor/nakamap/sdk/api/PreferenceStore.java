/*
 * Wraps a private preferences file named nakamapsdk in static methods. init must run first, since
 * every other method uses prefs, which is null until then. put picks the typed setter from the
 * value's class and commits at once.
 */
package com.melvodor.nakamap.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store. Values keep their type (String, Boolean, Integer or Long) and
 * survive restarts.
 */
public final class PreferenceStore {
    private static SharedPreferences prefs;

    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("nakamapsdk", Context.MODE_PRIVATE);
    }

    public static Object get(String key) {
        // Returns the stored object as its own type, or null when the key is absent.
        return prefs.getAll().get(key);
    }

    public static Object get(String key, Object def) {
        final Object value = get(key);
        // Since put removes a key when given null, a stored value is never null, and the default
        // comes back only for absent keys.
        return value != null ? value : def;
    }

    public static Object getOrDefault(String key, Object def) {
        return get(key, def);
    }

    public static void put(String key, Object value) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, Float and Double included, is stored as its toString text and read
            // back as a String.
            editor.putString(key, value.toString());
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public static void clear() {
        prefs.edit().clear().commit();
    }

    private PreferenceStore() {
    }
}
