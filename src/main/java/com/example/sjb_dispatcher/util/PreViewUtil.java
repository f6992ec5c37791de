/*
 * Loads images for the preview library through Glide. Each request carries a fixed Referer header,
 * and load success or failure is reported back to the library's MySimpleTarget. displayImage and
 * displayGifImage build identical requests, so GIFs go through the same Drawable path. onStop and
 * clearMemory tie Glide's request lifecycle and memory cache to the library's callbacks.
 */
package com.example.sjb_dispatcher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class PreViewUtil implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment fragment, String url, ImageView imageView, final MySimpleTarget mySimpleTarget) {
        // LazyHeaders attaches the header to the GlideUrl, which also makes it part of the request
        // model Glide loads.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "app.dispatch.example")   //给http请求添加头部信息
                .build());

        Glide.with(fragment)
                .load(glideUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The library's callback is passed null rather than Glide's exception, so
                        // failure details are not forwarded.
                        mySimpleTarget.onLoadFailed(null);
                        // Returning false lets Glide carry on with its default handling, such as
                        // showing any error drawable set for the request.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mySimpleTarget.onResourceReady();
                        // Returning false lets Glide still set the loaded Drawable into the
                        // ImageView; the callback only signals readiness.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void displayGifImage(Fragment fragment, String url, ImageView imageView, final MySimpleTarget mySimpleTarget) {
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "app.dispatch.example")
                .build());
        Glide.with(fragment)
                .load(glideUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        mySimpleTarget.onLoadFailed(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        mySimpleTarget.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void onStop(Fragment fragment) {
        // Pauses the fragment's requests when the preview library signals a stop.
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        //这里只clear内存缓存，磁盘缓存予以保留
        Glide.get(c).clearMemory();
    }
}
