/*
 * Stands in for the image-preview library's loader registry. This project's own small stand-in,
 * written from its callers (sjb_dispatcher MainActivity); the real library can't be had here.
 */
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

public class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();

    private volatile IZoomMediaLoader loader;

    private ZoomMediaLoader() {
    }

    public static ZoomMediaLoader getInstance() {
        return INSTANCE;
    }

    /** Sets the loader the preview screen uses (the last call wins). */
    public void init(IZoomMediaLoader mediaLoader) {
        loader = mediaLoader;
    }

    /** The loader set by init, or null when none was set. */
    public IZoomMediaLoader getLoader() {
        return loader;
    }
}
