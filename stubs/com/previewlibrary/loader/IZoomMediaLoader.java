/*
 * Stands in for the image-preview library's pluggable image loader. This project's own small
 * stand-in, written from its implementers (PreViewUtil in com.example.util and
 * com.example.sjb_dispatcher.util); the real library can't be had here.
 */
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface IZoomMediaLoader {
    /** Loads a still image at path into imageView, telling target how it went. */
    void displayImage(Fragment fragment, String path, ImageView imageView, MySimpleTarget simpleTarget);

    /** Loads a GIF image at path into imageView, telling target how it went. */
    void displayGifImage(Fragment fragment, String path, ImageView imageView, MySimpleTarget simpleTarget);

    /** The preview fragment has stopped. */
    void onStop(Fragment fragment);

    /** Drops in-memory image caches. */
    void clearMemory(Context c);
}
