// This project's own stand-in for the AMap map SDK's Polyline (the real map renderer can't be had
// here). Written from this project's callers: a snapshot of the options it was added with and
// whether it has been removed.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private boolean removed;

    public Polyline(PolylineOptions options) {
        this.points = options.getPoints();
        this.color = options.getColor();
    }

    public void remove() {
        removed = true;
    }

    // Stand-in getters for tests.

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public boolean isRemoved() {
        return removed;
    }
}
