/*
 * Produces a downscaled, orientation-corrected JPEG from an image URI. createThumbnail resolves
 * the URI to a file path with getRealPathFromUri and decodes it with subsampling through
 * decodeScaledBitmap. It then shrinks the bitmap to fit a square of the requested size, corrects
 * orientation and compresses it into a file from FileStorage. createThumbnailFromIntent tries a
 * second URI when the first yields nothing.
 */
package com.melvodor.nakamap.sdk.media;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melvodor.nakamap.sdk.util.FileStorage;
import com.melvodor.nakamap.sdk.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageFiles {

    private static Logger logger = new Logger(ImageFiles.class);

    private static Bitmap decodeScaledBitmap(final String filePath, final int dstWidth, final int dstHeight) throws FileNotFoundException, IOException {
        File file = new File(filePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        InputStream boundsStream = new FileInputStream(file);

        logger.verbose("first time");

        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsStream, null, opt);
        boundsStream.close();

        InputStream bitmapStream = new FileInputStream(file);

        // Uses the larger integer ratio of the two sides. For a 3000x2000 file and a 160 target,
        // 3000/160=18 and 2000/160=12, so 18. Smaller images give 0, which is raised to 1. The
        // decoder may round the factor down to a power of two, and a target of 0 throws
        // ArithmeticException.
        int scale = Math.max(opt.outWidth / dstWidth, opt.outHeight / dstHeight);

        scale = Math.max(1, scale);
        opt.inSampleSize = scale;

        logger.verbose("second");

        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, opt);
        bitmapStream.close();

        return bitmap;
    }

    public static File createThumbnailFromIntent(final Context context, final Intent data, final Uri imageUri, final float thumbnailSize, final int quality) {
        if (context == null)
            return null;
        // The explicit imageUri is tried first; the intent's data URI is used only when that
        // yields no file.
        File thumbnail = createThumbnail(context, imageUri, thumbnailSize, quality);
        if (thumbnail == null && data != null && data.getData() != null) {
            thumbnail = createThumbnail(context, data.getData(), thumbnailSize, quality);
        }

        return thumbnail;
    }

    public static File createThumbnail(final Context context, final Uri src, final float thumbnailSize, final int quality) {
        if (src == null)
            return null;
        String srcPath = getRealPathFromUri(context, src);

        if (srcPath == null)
            return null;

        logger.debug("src: " + srcPath);
        logger.debug("thumbnail size: " + thumbnailSize);

        Bitmap bm = null;
        boolean catchOOM = false;
        int i = 0;
        // Up to two decode attempts; after an OutOfMemoryError the loop calls System.gc and tries
        // once more.
        while (i < 2 && bm == null) {

            try {
                bm = decodeScaledBitmap(srcPath, (int) thumbnailSize, (int) thumbnailSize);

            } catch (final OutOfMemoryError e) {
                System.gc();

                catchOOM = true;
                logger.exception("out of memory", e);

                e.printStackTrace();

            } catch (final FileNotFoundException e) {
                e.printStackTrace();
                // catchOOM reflects only the most recent failure, so an OOM followed by an I/O
                // error ends in null rather than a rethrow.
                catchOOM = false;

            } catch (final IOException e) {
                e.printStackTrace();
                catchOOM = false;
            }

            i++;
        }

        if (bm == null) {
            if (catchOOM) {
                throw new OutOfMemoryError();
            }
            logger.error("bitmap null");
            return null;
        }

        final float originalWidth = bm.getWidth();
        final float originalHeight = bm.getHeight();

        logger.verbose("original:", originalWidth, "x", originalHeight);

        // Fits the bitmap inside a square of thumbnailSize keeping its aspect ratio, and never
        // enlarges it. A decoded 188x125 bitmap with size 160 gives scale min(0.851, 1.28)=0.851,
        // so 160x106.
        final float scale = Math.min(thumbnailSize / originalWidth, thumbnailSize / originalHeight);
        // 縮小の場合リサイズ
        if (scale < 1) {
            bm = Bitmap.createScaledBitmap(bm, (int) (originalWidth * scale), (int) (originalHeight * scale), true);
        }

        bm = BitmapOrientation.correctOrientation(srcPath, bm);

        logger.verbose("size: " + bm.getWidth() + " x " + bm.getHeight());

        // try to write a bitmap file

        File dst = FileStorage.getFile(context, "compress.jpg");
        FileOutputStream os = null;
        try {
            // The output name is fixed, so each call overwrites the file written by the previous
            // one.
            os = new FileOutputStream(dst);

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            logger.error(e);
        }

        if (os == null) {
            logger.error("output stream null");
            return null;
        }

        // A recycled bitmap cannot be compressed, so the stream is closed and null returned.
        if (bm.isRecycled()) {
            close(os);
            return null;
        }

        final boolean success = bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
        close(os);

        bm.recycle();

        // The file is returned only if compress reports success; the bitmap is recycled in both
        // cases.
        return success ? dst : null;
    }

    private static void close(final FileOutputStream os) {
        try {
            os.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static String getRealPathFromUri(final Context context, final Uri uri) {
        String scheme = uri.getScheme();
        String ret = uri.getPath();

        logger.verbose("scheme: " + scheme);
        logger.verbose("path: " + ret);

        // For non-content URIs the URI's path is returned unchanged; for content URIs the
        // MediaStore DATA column is queried.
        if ("content".equals(scheme)) {

            final String[] proj = {MediaStore.Images.Media.DATA};
            final Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, proj);
            try {
                if (cursor != null) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when there is no DATA
                    // column; the catch below treats that like an empty cursor.
                    final int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    if (cursor.moveToFirst()) {
                        ret = cursor.getString(column);
                    } else {
                        ret = null;
                    }
                } else {
                    ret = null;
                }
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
                ret = null;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // If no path was found, the URI path is cut to start at the external storage
            // directory. With "/external/storage/emulated/0/a.jpg" and directory
            // "/storage/emulated/0" the result is "/storage/emulated/0/a.jpg"; without a match the
            // path is kept.
            if (ret == null) {
                ret = uri.getPath();
                if (ret != null) {
                    final int idx = ret.indexOf(Environment.getExternalStorageDirectory().getPath());
                    if (idx > -1) {
                        ret = ret.substring(idx);
                    }
                }
            }
        }

        return ret;
    }
}
