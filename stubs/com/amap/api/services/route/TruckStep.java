// This project's own stand-in for the AMap route service's TruckStep (the remote route service can't
// be had here). Written from this project's callers: one leg of a route as a list of points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class TruckStep {

    private final List<LatLonPoint> polyline;

    public TruckStep(List<LatLonPoint> polyline) {
        this.polyline = polyline == null ? new ArrayList<LatLonPoint>() : polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
