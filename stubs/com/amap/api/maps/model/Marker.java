// This project's own stand-in for the AMap map SDK's Marker (the real map renderer can't be had here).
// Written from this project's callers: a snapshot of the options it was added with and whether it
// has been removed.
package com.amap.api.maps.model;

public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean removed;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void remove() {
        removed = true;
    }

    // Stand-in getters for tests.

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isRemoved() {
        return removed;
    }
}
