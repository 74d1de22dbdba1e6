/*
 * Captures screen content either by drawing a View into a Bitmap, or by reading pixels from a
 * GLSurfaceView on its GL thread, where the result reaches the callback.
 */
package com.melvodor.nakamap.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.melvodor.nakamap.sdk.Nakamap;

import java.nio.ByteBuffer;

public class ScreenCapture {
    public static final void drawViewTo(Bitmap bitmap, View view) {
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
    }

    public static final void readPixelsAsync(final byte buffer[], final GLSurfaceView view, final Nakamap.ScreenCaptureCallback callback) {
        view.queueEvent(new ReadPixelsTask(view, buffer, callback));
    }

    /**
     * Swaps row i with row height - 1 - i at 4 bytes per pixel. For height 5, rows 0 and 4 swap,
     * then rows 1 and 3, and row 2 stays. Width 3 gives 12-byte rows, so row 4 starts at byte 48.
     */
    static final void flipVertically(ByteBuffer bytebuffer, int width, int height) {
        byte topRow[] = new byte[width * 4];
        byte bottomRow[] = new byte[width * 4];
        bytebuffer.position(0);
        for (int i = 0; i < height / 2; i++) {
            bytebuffer.position(width * 4 * i);
            bytebuffer.get(topRow, 0, topRow.length);
            bytebuffer.position(width * 4 * (height - (i + 1)));
            bytebuffer.get(bottomRow, 0, bottomRow.length);
            bytebuffer.position(width * 4 * i);
            bytebuffer.put(bottomRow);
            bytebuffer.position(width * 4 * (height - (i + 1)));
            bytebuffer.put(topRow);
        }
    }
}
