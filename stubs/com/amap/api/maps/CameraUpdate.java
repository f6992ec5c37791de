// This project's own stand-in for the AMap map SDK's CameraUpdate (the real map renderer can't be had
// here). Written from this project's callers; it records what the camera was asked to show.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Stand-in getter: the bounds the camera should fit. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Stand-in getter: the padding in pixels around the bounds. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return "CameraUpdate{bounds=" + bounds + ", padding=" + padding + "}";
    }
}
