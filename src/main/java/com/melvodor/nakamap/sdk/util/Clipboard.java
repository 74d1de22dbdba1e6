/*
 * Copies text to the system clipboard through reflection, using one of two writers chosen once
 * when the class loads. On API level 11 and up the writer builds a plain-text ClipData and sets it
 * as the primary clip. Below that level it calls setText on the older ClipboardManager. Both
 * writers get the clipboard service from the shared Nakamap client's context, so that client must
 * be set up before copyText is called. Every reflection failure reaches the caller as a
 * NakamapUnsupportedOperationException.
 */
package com.melvodor.nakamap.sdk.util;

import android.content.Context;
import android.os.Build;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.exception.NakamapUnsupportedOperationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Writes text to the clipboard through reflection.
 */
public class Clipboard {
    /**
     * Interface for clipboard writers.
     */
    public interface ClipboardWriter {
        void copyText(String text) throws NakamapUnsupportedOperationException;
    }

    /**
     * Implementation to write contents to clipboard.
     */
    // @formatter:off
    public static ClipboardWriter impl;
    static {
        // This branch runs once, in the static initializer, so the choice holds for the life of
        // the class.
        if (Build.VERSION.SDK_INT >= 11) {
            impl = new ClipDataClipboardWriter();
        } else {
            impl = new LegacyClipboardWriter();
        }
    }
    // @formatter:on
    /**
     * ClipboardManager introduced on API &gt;= 11.
     */
    private static final class ClipDataClipboardWriter implements ClipboardWriter {
        @Override
        public void copyText(String text) throws NakamapUnsupportedOperationException {
            Object clipMan = Nakamap.sharedClient().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClassLoader loader = Clipboard.class.getClassLoader();
            try {
                Class<?> clipData = loader.loadClass("android.content.ClipData");
                // Invoke: ClipData.newPlainText(label, text);
                Method newClipData = clipData.getMethod("newPlainText", CharSequence.class, CharSequence.class);
                // newPlainText is static, so the receiver is null; "nakamapsdk" becomes the clip's
                // label, not its content.
                Object newNode = newClipData.invoke(null, "nakamapsdk", text);
                // Invoke: clipMan.setPrimaryClip(node);
                Class<?> clipManType = loader.loadClass("android.content.ClipboardManager");
                // The parameter type passed to getMethod is the loaded ClipData class, so the
                // lookup matches setPrimaryClip(ClipData).
                Method setPrimaryClip = clipManType.getMethod("setPrimaryClip", clipData);
                setPrimaryClip.invoke(clipMan, newNode);
            } catch (ClassNotFoundException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (SecurityException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (NoSuchMethodException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (IllegalArgumentException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (IllegalAccessException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (InvocationTargetException e) {
                // Reached when newPlainText or setPrimaryClip itself throws; the wrapped exception
                // is the cause.
                throw new NakamapUnsupportedOperationException(e);
            }
        }
    }

    /**
     * Other deprecated style of clip management.
     */
    private static final class LegacyClipboardWriter implements ClipboardWriter {
        @Override
        public void copyText(String text) throws NakamapUnsupportedOperationException {
            Object clipMan = Nakamap.sharedClient().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClassLoader loader = Clipboard.class.getClassLoader();

            try {
                // Names the older android.text.ClipboardManager, whose setText(CharSequence) is
                // looked up and invoked on the service object.
                Class<?> clipManType = loader.loadClass("android.text.ClipboardManager");
                Method setText = clipManType.getMethod("setText", CharSequence.class);
                setText.invoke(clipMan, text);
            } catch (ClassNotFoundException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (SecurityException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (NoSuchMethodException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (IllegalArgumentException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (IllegalAccessException e) {
                throw new NakamapUnsupportedOperationException(e);
            } catch (InvocationTargetException e) {
                throw new NakamapUnsupportedOperationException(e);
            }

        }
    }
}
