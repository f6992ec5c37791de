/*
 * Stands in for the image-preview library's single-image page. This project's own small stand-in
 * (the real library can't be had here). Its view is built in code (no layout resources): an
 * ImageView filled by the loader set with ZoomMediaLoader. A tap on the image closes the screen.
 */
package com.previewlibrary;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class GPreviewFragment extends Fragment {
    /** String argument: the image address. */
    public static final String ARG_URL = "com.previewlibrary.arg.URL";

    private ImageView imageView;
    private boolean imageReady;
    private boolean loadFailed;

    public GPreviewFragment() {
    }

    public static GPreviewFragment newInstance(String url) {
        GPreviewFragment fragment = new GPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        imageView = new ImageView(requireContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = getUrl();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        // With no loader set or no address, the page stays blank.
        if (loader == null || url == null) {
            return;
        }
        MySimpleTarget target = new MySimpleTarget() {
            @Override
            public void onResourceReady() {
                imageReady = true;
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                loadFailed = true;
                if (errorDrawable != null && imageView != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
            }
        };
        if (isGif(url)) {
            loader.displayGifImage(this, url, imageView, target);
        } else {
            loader.displayImage(this, url, imageView, target);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.onStop(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }

    private static boolean isGif(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.toLowerCase(java.util.Locale.ROOT).endsWith(".gif");
    }

    /** The image address this page shows. */
    public String getUrl() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(ARG_URL);
    }

    /** True once the loader reported the image ready. */
    public boolean isImageReady() {
        return imageReady;
    }

}
