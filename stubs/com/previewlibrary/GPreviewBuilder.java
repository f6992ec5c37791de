/*
 * Stands in for the image-preview library's screen launcher. This project's own small stand-in,
 * written from its callers (the two JsBridge classes); the real library can't be had here.
 * start() opens GPreviewActivity with the extras named there.
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public final class GPreviewBuilder {
    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    /** The images to preview; carried as a Parcelable ArrayList in GPreviewActivity.EXTRA_DATA. */
    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        ArrayList<Parcelable> items = new ArrayList<>();
        if (data != null) {
            items.addAll(data);
        }
        intent.putParcelableArrayListExtra(GPreviewActivity.EXTRA_DATA, items);
        return this;
    }

    /** Which image to show first; carried in GPreviewActivity.EXTRA_CURRENT_INDEX. */
    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        intent.putExtra(GPreviewActivity.EXTRA_CURRENT_INDEX, currentIndex);
        return this;
    }

    /** Whether the screen should zoom in from the thumbnail; carried in GPreviewActivity.EXTRA_IS_SCALE. */
    public GPreviewBuilder setIsScale(boolean isScale) {
        intent.putExtra(GPreviewActivity.EXTRA_IS_SCALE, isScale);
        return this;
    }

    /** Opens the preview screen from the activity given to from(). */
    public void start() {
        activity.startActivity(intent);
    }
}
