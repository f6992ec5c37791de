/*
 * Stands in for the image-preview library's full-screen preview Activity. This project's own
 * small stand-in (the real library can't be had here). It uses no layout resources: one
 * FrameLayout built in code hosts a GPreviewFragment that shows the current image through the
 * loader set with ZoomMediaLoader. It shows the current image only (no paging, no zoom animation).
 * Must be declared in the app manifest.
 */
package com.previewlibrary;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    /** ArrayList of IThumbViewInfo (Parcelable) items. */
    public static final String EXTRA_DATA = "com.previewlibrary.extra.DATA";
    /** int, the index of the image to show; 0 when missing. */
    public static final String EXTRA_CURRENT_INDEX = "com.previewlibrary.extra.CURRENT_INDEX";
    /** boolean, kept only (the stand-in does no zoom animation); false when missing. */
    public static final String EXTRA_IS_SCALE = "com.previewlibrary.extra.IS_SCALE";

    /** Id of the code-built container that holds the fragment (kept fixed so a recreated screen finds it). */
    public static final int CONTAINER_ID = 0x00C0FFEE;
    private static final String FRAGMENT_TAG = "com.previewlibrary.preview";

    private List<IThumbViewInfo> data = Collections.emptyList();
    private int currentIndex;
    private boolean scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();

        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        container.setBackgroundColor(0xFF000000);
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (data.isEmpty()) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, GPreviewFragment.newInstance(getCurrentUrl()), FRAGMENT_TAG)
                    .commit();
        }
    }

    private void readIntent() {
        ArrayList<Parcelable> raw = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        List<IThumbViewInfo> items = new ArrayList<>();
        if (raw != null) {
            for (Parcelable p : raw) {
                if (p instanceof IThumbViewInfo) {
                    items.add((IThumbViewInfo) p);
                }
            }
        }
        data = Collections.unmodifiableList(items);
        int index = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        // An index outside the list is pulled back to the nearest end.
        currentIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        scale = getIntent().getBooleanExtra(EXTRA_IS_SCALE, false);
    }

    /** The items passed in, in order. */
    public List<IThumbViewInfo> getData() {
        return data;
    }

    public boolean isScale() {
        return scale;
    }

    /** The address of the image being shown, or null when there is none. */
    public String getCurrentUrl() {
        return data.isEmpty() ? null : data.get(currentIndex).getUrl();
    }

    /** The fragment showing the image, or null before it is attached. */
    public GPreviewFragment getPreviewFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return f instanceof GPreviewFragment ? (GPreviewFragment) f : null;
    }
}
