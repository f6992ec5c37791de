// This project's own stand-in for the AMap map SDK's CameraUpdateFactory (the real map renderer can't
// be had here). Written from this project's callers; only the factory method they call.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
