package com.melvodor.nakamap.sdk.media;

/**
 * Sizes (in pixels) and JPEG quality (0-100) for a picked image.
 */
final class ImageOptions {

    final int uploadSize;

    final int thumbnailSize;

    final int quality;

    ImageOptions(final int uploadSize, final int thumbnailSize, final int quality) {
        this.uploadSize = uploadSize;
        this.thumbnailSize = thumbnailSize;
        this.quality = quality;
    }
}
