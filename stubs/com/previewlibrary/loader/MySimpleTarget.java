/*
 * Stands in for the image-preview library's load-result target. This project's own small
 * stand-in, written from its callers (PreViewUtil); the real library can't be had here.
 */
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {
    /** The image has been loaded into the view. */
    void onResourceReady();

    /** The image could not be loaded; errorDrawable may be null. */
    void onLoadFailed(Drawable errorDrawable);
}
