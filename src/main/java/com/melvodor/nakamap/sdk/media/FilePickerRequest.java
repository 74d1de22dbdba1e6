/*
 * Starts a camera capture or gallery pick for the page and carries the image options that go with
 * it. The constructor reads the file name and options from the page's parameters and writes them
 * to PreferenceStore. launchPicker opens the picker chosen by mode, and JsBridge then reads
 * fileName, imageOptions and getPickedUri to fill its maps.
 */
package com.melvodor.nakamap.sdk.media;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.util.BundleValues;

import java.io.File;
import java.util.Date;

import org.apache.http.ParseException;

final class FilePickerRequest extends BridgeRequest {

    final ImageOptions imageOptions;

    final String fileName;

    private Uri pickedUri = null;

    private final int mode;

    FilePickerRequest(final int mode, final WebView webView, final Bundle data, final String requestId) {
        super(webView, requestId);

        this.mode = mode;

        fileName = data.getString("file");
        // Defaults are 640 for upload size, 160 for thumbnail size and 0.8 for quality; quality is
        // scaled to an integer percentage by truncation, so 0.8 gives 80 and 0.755 gives 75.
        imageOptions = new ImageOptions(
            BundleValues.getInt(data, "uploadSize", 640),
            BundleValues.getInt(data, "thumbnailSize", 160),
            (int) (BundleValues.getFloat(data, "quality", 0.8f) * 100)
        );

        PreferenceStore.remove("file");
        PreferenceStore.remove("upload_size");
        PreferenceStore.remove("thumbnail_size");
        PreferenceStore.remove("quality");
        PreferenceStore.put("file", fileName);
        PreferenceStore.put("upload_size", imageOptions.uploadSize);
        PreferenceStore.put("thumbnail_size", imageOptions.thumbnailSize);
        PreferenceStore.put("quality", imageOptions.quality);
    }

    public void launchPicker() {
        // Clearing the stored camera URI first means a gallery pick, which stores none, leaves no
        // URI from an earlier capture.
        PreferenceStore.remove("take_picture_uri");

        switch (mode) {
            case 0: {
                final String name = "img-" + (new Date()).getTime() + ".jpg";
                pickedUri = ImagePicker.takePicture(this, (Activity) webView.getContext(), name);
                PreferenceStore.put("take_picture_uri", pickedUri.toString());

                break;
            }
            case 1: {
                ImagePicker.pickImage(this, (Activity) webView.getContext());
                break;
            }
            default:
                break;
        }
    }

    public void onFileSelected(final File file) {
        try {
            // The chosen file is not sent; the page receives an empty result string for this
            // callback id.
            JsBridge.returnResultToJs(webView, callbackId, "");
        } catch (final ParseException e) {
            e.printStackTrace();
        }
    }

    public Uri getPickedUri() {
        return pickedUri;
    }
}
