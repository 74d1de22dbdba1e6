/*
 * Launches the camera or the gallery for an image and turns the result into a thumbnail file for
 * the chat web view. takePicture and pickImage store the pending FilePickerRequest in a
 * synchronized static field and start the picker with the camera or gallery request code.
 * onActivityResult reads that request back and routes on result and code. With a request, its JS
 * callback gets the file or an error; with none, settings come from PreferenceStore and the chat
 * page is reloaded with a resume_file parameter.
 */
package com.melvodor.nakamap.sdk.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.NakamapUrls;
import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.util.Logger;

import java.io.File;
import java.io.IOException;

public final class ImagePicker {
    private static Logger log = new Logger("nakamap-sdk [picture]");

    /**
     * One pending request at a time; each launch replaces it, and onActivityResult does not clear
     * it.
     */
    private static FilePickerRequest currentRequest;

    /**
     * Saves into a folder named after the app label under the pictures directory when external
     * storage is mounted, using the legacy external path below API level 8, where the public
     * directory call is missing, else the cache dir. Returns the file: URI the camera writes to.
     */
    public static Uri takePicture(FilePickerRequest request, Activity context, String fileName) {
        File baseDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT < 8) {
                baseDir = getPicturesFile(context);
            } else {
                baseDir = getPublicPicturesFile(context);
            }
        }

        if (baseDir == null)
            baseDir = context.getCacheDir();

        baseDir.mkdirs();
        File file = new File(baseDir, fileName);

        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Stored before launching so onActivityResult can read it back.
        setCurrentRequest(request);

        // camera request code, handled in onActivityResult
        context.startActivityForResult(intent, 9491);

        return uri;
    }

    public static synchronized FilePickerRequest getCurrentRequest() {
        return currentRequest;
    }

    private static File getPicturesFile(Context context) {
        File picturesExt = new File(Environment.getExternalStorageDirectory(), "Pictures");
        File file = new File(picturesExt, getAppLabel(context));
        try {
            log.debug("getExternalDirectory", file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void removeFileForUri(Context context, Uri uri) {
        log.debug("removeFileForUri : " + uri.toString());
        // strip the "file://" prefix
        String filename = uri.toString().substring(7);
        filename = Uri.decode(filename);
        log.debug("filename : " + filename);
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                new String[] { filename }, null);
        // Only the first matching row is deleted.
        if (c.moveToFirst()) {
            int deleteId = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            String uriString = "content://media/external/images/media/" + deleteId;
            cr.delete(Uri.parse(uriString), null, null);
        }
        c.close();
    }

    public static synchronized void setCurrentRequest(FilePickerRequest request) {
        currentRequest = request;
    }

    public static void pickImage(FilePickerRequest request, Activity activity) {
        setCurrentRequest(request);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // gallery request code, handled in onActivityResult
        activity.startActivityForResult(intent, 9490);
    }

    /**
     * The route uses Nakamap.accessToken(), while the stored token passed on decides between the
     * chat and signup pages.
     */
    private static void resumeChat(NakamapActivity activity) {
        String url = NakamapUrls.resolveRoute(Nakamap.sharedClient().clientID, Nakamap.accessToken());
        String file = (String) PreferenceStore.get("file");
        String token = (String) PreferenceStore.get("token");
        url += "&" + "resume_file=" + file;
        activity.showChatViewWithUrl(url, token);
    }

    /**
     * RESULT_OK routes on the request code; RESULT_CANCELED on either code with a pending request
     * returns canceled and turns selected mode off; other codes and results do nothing.
     */
    public static void onActivityResult(NakamapActivity activity, int requestCode, int resultCode, Intent data) {
        boolean gallery = requestCode == 9490;
        boolean camera = requestCode == 9491;
        FilePickerRequest req = getCurrentRequest();
        Nakamap.sharedClient().getContext();
        if (resultCode == Activity.RESULT_OK) {
            if (camera) {
                handleCameraResult(activity, requestCode, resultCode, data, req);
            } else if (gallery) {
                handleGalleryResult(activity, requestCode, resultCode, data, req);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if ((gallery || camera) && req != null) {
                JsBridge.returnErrorValue(req.webView, req.callbackId, "canceled");
                JsBridge.setSelectedMode(false);
            }
        }
    }

    private static void handleGalleryResult(
            NakamapActivity activity, int requestCode, int resultCode, Intent data, FilePickerRequest req) {
        Uri uri = null;
        File file = null;
        String filename = null;
        ImageOptions imageOptions = null;
        // Without a request, the URI comes from the result intent and sizes from PreferenceStore,
        // defaulting to 640 upload, 160 thumbnail and quality 80 when unset.
        if (req == null) {
            Log.e("nakamap-sdk", "data: " + data.toString());
            uri = data.getData();
            Log.e("nakamap-sdk", "uri: " + uri.toString());
            filename = (String) PreferenceStore.get("file");
            Log.e("nakamap-sdk", "file" + filename);

            Integer maxSize = (Integer) PreferenceStore.get("upload_size");
            if (maxSize == null)
                maxSize = 640;
            Integer thumbSize = (Integer) PreferenceStore.get("thumbnail_size");
            if (thumbSize == null)
                thumbSize = 160;
            Integer quality = (Integer) PreferenceStore.get("quality");
            if (quality == null)
                quality = 80;

            imageOptions = new ImageOptions(maxSize, thumbSize, quality);
        } else {
            uri = req.getPickedUri();
            imageOptions = req.imageOptions;
            filename = req.fileName;
        }

        file = ImageFiles.createThumbnailFromIntent(activity, data, uri, imageOptions.thumbnailSize,
                imageOptions.quality);
        // The URI is stored under the filename for JsBridge; a null URI falls back to the intent
        // data.
        JsBridge.putImageUri(filename, uri == null ? data.getData() : uri);

        // A null thumbnail fails the callback and turns selected mode off; a file goes to the
        // request and turns it on. Without a request the chat is resumed instead, file or not.
        if (file == null && req != null) {
            JsBridge.returnErrorValue(req.webView, req.callbackId, "couldn't get picture");
            JsBridge.setSelectedMode(false);
        } else if (req != null) {
            req.onFileSelected(file);
            JsBridge.setSelectedMode(true);
        }

        if (req == null) {
            resumeChat(activity);
        }
    }

    private static File getPublicPicturesFile(Context context) {
        File picturesPublic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(picturesPublic, getAppLabel(context));
        try {
            log.debug("getPicturesDirectory", file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same flow as the gallery handler plus media store upkeep: a failed thumbnail removes the
     * capture's media entry, while a success asks the media scanner to index it.
     */
    private static void handleCameraResult(
            NakamapActivity activity, int requestCode, int resultCode, Intent data, FilePickerRequest req) {
        Uri uri = null;
        File file = null;
        ImageOptions imageOptions = null;
        String filename = null;
        if (req == null) {
            filename = (String) PreferenceStore.get("file");
            Integer maxSize = (Integer) PreferenceStore.get("upload_size");
            if (maxSize == null)
                maxSize = 640;
            Integer thumbSize = (Integer) PreferenceStore.get("thumbnail_size");
            if (thumbSize == null)
                thumbSize = 160;
            Integer quality = (Integer) PreferenceStore.get("quality");
            if (quality == null)
                quality = 80;
            imageOptions = new ImageOptions(maxSize, thumbSize, quality);
            // The camera wrote the photo where launchPicker said; it usually hands back no data.
            uri = Uri.parse((String) PreferenceStore.get("take_picture_uri"));
        } else {
            uri = req.getPickedUri();
            imageOptions = req.imageOptions;
            filename = req.fileName;
        }

        file = ImageFiles.createThumbnailFromIntent(activity, data, uri, imageOptions.thumbnailSize,
                imageOptions.quality);
        // The URI kept for JsBridge tries the chosen URI, then the intent data, then
        // take_picture_uri.
        Uri imageUri = uri;
        if (imageUri == null && data != null)
            imageUri = data.getData();
        if (imageUri == null) {
            imageUri = Uri.parse((String) PreferenceStore.get("take_picture_uri"));
        }
        JsBridge.putImageUri(filename, imageUri);

        if (file == null) {
            if (req == null) {
                removeFileForUri(activity, Uri.parse((String) PreferenceStore.get("take_picture_uri")));
            } else {
                removeFileForUri(activity, req.getPickedUri());
            }
        } else {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(imageUri);
            activity.sendBroadcast(mediaScanIntent);
        }

        if (file == null && req != null) {
            JsBridge.returnErrorValue(req.webView, req.callbackId, "couldn't get picture");
            JsBridge.setSelectedMode(false);
        } else if (req != null) {
            req.onFileSelected(file);
            JsBridge.setSelectedMode(true);
        }

        if (req == null) {
            resumeChat(activity);
        }

    }

    /**
     * Falls back to the package name when the label lookup throws, so the folder name is never
     * null.
     */
    private static String getAppLabel(Context context) {
        String label = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            label = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label == null ? context.getPackageName() : label;
    }
}
