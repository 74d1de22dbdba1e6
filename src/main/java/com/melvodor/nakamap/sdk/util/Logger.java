/*
 * Tags log lines with a class's simple name or a given string, and writes them only while the
 * public enabled flag is true, which starts as false.
 */
package com.melvodor.nakamap.sdk.util;

import android.util.Log;

/**
 * Tiny logger
 */
// @formatter:off
// CHECKSTYLE:OFF
public final class Logger {
    // Set true only when debug.
    public boolean enabled = false;

    final String tag;

    public Logger(Class<?> type) {
        tag = type.getSimpleName();
    }

    public Logger(String tag) {
        this.tag = tag;
    }

    public void exception(String message, Throwable t) {
        if (enabled) {
        }
    }

    public void verbose(Object... objects) {
        if (enabled) {
        }
    }

    public void debug(Object... objects) {
        if (enabled) {
        }
    }

    public void info(Object... objects) {
        if (enabled) {
        }
    }

    public void warn(Object... objects) {
        if (enabled) {
        }
    }

    public void error(Object... objects) {
        if (enabled) {
            // Joins the arguments with single spaces and sends the result to Log.e under the tag.
            String s = join(objects);
            Log.e(tag, s);
        }
    }

    /**
     * Each element goes through StringBuilder.append, so null prints as "null": ("a", 1, null)
     * gives "a 1 null", and a null array gives "".
     */
    String join(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        if (objects != null) {
            int n = objects.length;
            for (int i = 0; i < n; i++) {
                sb.append(objects[i]);
                if (i < n - 1) {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

}
