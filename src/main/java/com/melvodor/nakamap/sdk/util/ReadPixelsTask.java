/*
 * Reads the current GL frame into the caller's array, puts it upright and passes it to the
 * callback.
 */
package com.melvodor.nakamap.sdk.util;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import com.melvodor.nakamap.sdk.Nakamap;

import java.nio.ByteBuffer;

final class ReadPixelsTask implements Runnable {
    final GLSurfaceView view;
    final byte[] pixels;
    final Nakamap.ScreenCaptureCallback callback;

    ReadPixelsTask(GLSurfaceView view, final byte[] pixels, final Nakamap.ScreenCaptureCallback callback) {
        this.view = view;
        this.pixels = pixels;
        this.callback = callback;
    }

    @Override
    public void run() {
        // pixels needs width * height * 4 bytes; a 320x240 view takes 307200.
        int width = view.getWidth();
        int height = view.getHeight();
        ByteBuffer pixelBuffer = ByteBuffer.wrap(pixels);
        int format = GLES10.GL_RGBA;
        int type = GLES10.GL_UNSIGNED_BYTE;
        GLES10.glReadPixels(0, 0, width, height, format, type, pixelBuffer);
        // glReadPixels stores the bottom row first, so the flip puts the top row first.
        ScreenCapture.flipVertically(pixelBuffer, width, height);
        callback.onScreenCaptured(pixels);
    }
}
