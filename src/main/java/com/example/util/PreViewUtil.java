/*
 * Loads preview images into an ImageView through Glide for the preview library, adding the same
 * Referer header to every request. Results are reported to MySimpleTarget. For static images, the
 * last path segment is percent-encoded when decoding leaves the url unchanged. A failed static
 * load shows a toast and finishes the host activity, while a failed GIF load is passed to the
 * target. Lifecycle and memory calls forward straight to Glide.
 */
package com.example.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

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
    public void displayImage(Fragment fragment, String oldurl, ImageView imageView, final MySimpleTarget simpleTarget) {
        Log.e("glide","oldUrl:" + oldurl);
        int index = oldurl.lastIndexOf("/");
        String newUrl = oldurl;
        // encode the file name part when the url is not already encoded
        if(Uri.decode(oldurl).equals(oldurl)) {
            // Skips urls with no slash or ending in a slash, where there is no last segment to
            // encode.
            if(index!=-1 && index< oldurl.length() - 1){
                newUrl = oldurl.substring(0,index + 1)+ Uri.encode(oldurl.substring(index + 1));
            }
        }

        Log.e("glide","newUrl:" + newUrl);
        GlideUrl glideUrl = new GlideUrl(newUrl,new LazyHeaders.Builder()
                .addHeader("Referer","app.example")
                .build());
        Glide.with(fragment).load(glideUrl).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                //加载失败
                if(fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
                    fragment.getActivity().finish();
                }
                // Returning false lets Glide go on with its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                //加载成功
                simpleTarget.onResourceReady();
                // Returning false lets Glide still set the drawable into the ImageView after the
                // target is notified.
                return false;
            }
        }).into( imageView);
    }

    @Override
    public void displayGifImage(Fragment fragment, String oldurl, ImageView imageView, final MySimpleTarget simpleTarget) {
        GlideUrl glideUrl = new GlideUrl(oldurl,new LazyHeaders.Builder()
                .addHeader("Referer","app.example")
                .build());
        // Unlike displayImage, the url is loaded without re-encoding, and a failure is reported to
        // the target with a null drawable instead of closing the activity.
        Glide.with(fragment).load(glideUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                //加载失败

                simpleTarget.onLoadFailed(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                //加载成功
                simpleTarget.onResourceReady();
                return false;
            }
        })
                .into(imageView);
    }

    @Override
    public void onStop(Fragment fragment) {
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        Glide.get(c).clearMemory();
    }
}
