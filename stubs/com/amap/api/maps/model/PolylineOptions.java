// This project's own stand-in for the AMap map SDK's PolylineOptions (the real map SDK can't be had
// here). Written from this project's callers; only the chained setters they call, plus getters.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();
    private int color = 0xFF000000;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Nothing is drawn here, so the width is not kept. */
    public PolylineOptions width(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(new ArrayList<LatLng>(points));
    }

    public int getColor() {
        return color;
    }
}
