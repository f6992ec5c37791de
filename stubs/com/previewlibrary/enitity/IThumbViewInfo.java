/*
 * Stands in for the image-preview library's item type. This project's own small stand-in, written
 * from its implementers (ImageUtil in com.example.util and com.example.sjb_dispatcher.util); the
 * real library can't be had here. Items are Parcelable so they travel in the preview Intent.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    /** The image address to show. */
    String getUrl();

    /** Where the thumbnail sat on screen, or null when unknown. */
    Rect getBounds();

    /** A video address, or null for a plain image. */
    String getVideoUrl();
}
