// This project's own stand-in for the AMap map SDK's AMap controller (the real map renderer can't be
// had here). Written from this project's callers: it keeps what is put on the map in lists that
// tests can read instead of drawing anything.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
    private OnMapLoadedListener onMapLoadedListener;
    private boolean mapLoaded;

    public AMap() {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /**
     * Stand-in: marks the map as loaded and tells the listener; only the first call has an effect.
     * MapView calls this once after its first layout. Returns whether the listener was told.
     */
    public boolean notifyMapLoaded() {
        if (mapLoaded) {
            return false;
        }
        mapLoaded = true;
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
            return true;
        }
        return false;
    }

    // Stand-in getters for tests.

    /** Markers added and not yet removed, in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> result = new ArrayList<Marker>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                result.add(marker);
            }
        }
        return result;
    }

    /** Polylines added and not yet removed, in the order added. */
    public List<Polyline> getPolylines() {
        List<Polyline> result = new ArrayList<Polyline>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                result.add(polyline);
            }
        }
        return result;
    }

    /** The last camera update passed to animateCamera, or null. */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdates.isEmpty() ? null : cameraUpdates.get(cameraUpdates.size() - 1);
    }

}
