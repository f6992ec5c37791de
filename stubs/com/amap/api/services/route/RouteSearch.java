// This project's own stand-in for the AMap route service client (the remote route service can't be
// had here). Written from this project's callers: a truck route query is answered locally with one
// path running start -> each waypoint in order -> end, one TruckStep per leg whose polyline is the
// straight segment [leg start, leg end]. The result is delivered on the main thread, later, with
// code 1000 (success).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    /** Result code delivered with every stand-in result. */
    static final int CODE_SUCCESS = 1000;

    public interface OnTruckRouteSearchListener {
        void onTruckRouteSearched(TruckRouteRestult result, int errorCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTruckRouteSearchListener truckListener;

    /**
     * The context is ignored in this stub, unlike the AMap SDK, which uses it to reach the route
     * service.
     */
    public RouteSearch(Context context) {
    }

    public void setOnTruckRouteSearchListener(OnTruckRouteSearchListener listener) {
        this.truckListener = listener;
    }

    public void calculateTruckRouteAsyn(TruckRouteQuery query) {
        final TruckRouteRestult result = buildResult(query);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnTruckRouteSearchListener listener = truckListener;
                if (listener != null) {
                    listener.onTruckRouteSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * The mode, truck size, axle, height, width, load, weight and plate set on the query never
     * shape this stub's result, unlike the AMap service, which plans truck routes around such
     * limits; only the start, the waypoints and the end are read.
     */
    private static TruckRouteRestult buildResult(TruckRouteQuery query) {
        List<LatLonPoint> stops = new ArrayList<LatLonPoint>();
        FromAndTo fromAndTo = query.getFromAndTo();
        stops.add(fromAndTo.getFrom());
        List<LatLonPoint> waypoints = query.getPassedByPoints();
        if (waypoints != null) {
            stops.addAll(waypoints);
        }
        stops.add(fromAndTo.getTo());

        List<TruckStep> steps = new ArrayList<TruckStep>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            List<LatLonPoint> leg = new ArrayList<LatLonPoint>();
            leg.add(stops.get(i));
            leg.add(stops.get(i + 1));
            steps.add(new TruckStep(leg));
        }
        List<TruckPath> paths = new ArrayList<TruckPath>();
        paths.add(new TruckPath(steps));
        return new TruckRouteRestult(paths);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;
        private String plateProvince;
        private String plateNumber;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }

        public String getPlateProvince() {
            return plateProvince;
        }

        public void setPlateProvince(String plateProvince) {
            this.plateProvince = plateProvince;
        }

        public String getPlateNumber() {
            return plateNumber;
        }

        public void setPlateNumber(String plateNumber) {
            this.plateNumber = plateNumber;
        }
    }

    public static class TruckRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final int truckSize;
        private float truckAxis;
        private float truckHeight;
        private float truckWidth;
        private float truckLoad;
        private float truckWeight;

        public TruckRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                int truckSize) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints == null
                    ? Collections.<LatLonPoint>emptyList()
                    : new ArrayList<LatLonPoint>(passedByPoints);
            this.truckSize = truckSize;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        public float getTruckAxis() {
            return truckAxis;
        }

        public void setTruckAxis(float truckAxis) {
            this.truckAxis = truckAxis;
        }

        public float getTruckHeight() {
            return truckHeight;
        }

        public void setTruckHeight(float truckHeight) {
            this.truckHeight = truckHeight;
        }

        public float getTruckWidth() {
            return truckWidth;
        }

        public void setTruckWidth(float truckWidth) {
            this.truckWidth = truckWidth;
        }

        public float getTruckLoad() {
            return truckLoad;
        }

        public void setTruckLoad(float truckLoad) {
            this.truckLoad = truckLoad;
        }

        public float getTruckWeight() {
            return truckWeight;
        }

        public void setTruckWeight(float truckWeight) {
            this.truckWeight = truckWeight;
        }
    }
}
