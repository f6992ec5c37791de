/*
 * Draws one truck route on the map as a single polyline, reusing the marker, polyline and colour
 * handling of RouteOverlay. The constructor stores the map, path and endpoints. addToMap then
 * appends the points of every step, in path order, into one PolylineOptions and hands it to the
 * map. It records the resulting line so that removeFromMap can take it off later.
 */
package com.example.flutter_mlscompany.route;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.TruckPath;
import com.amap.api.services.route.TruckStep;

import java.util.List;

public class DrivingRouteOverlay extends RouteOverlay{
    private TruckPath drivePath;
    private List<TMC> tmcs;
    private PolylineOptions mPolylineOptions;
    Context context;
    int startResource;
    int endResource;
    boolean isShow=true;
    /**
     * Takes the station markers off the map but leaves them in stationMarkers, so removeFromMap
     * will visit the same Marker objects again.
     */
    public void removeStation(){
        for (Marker marker:stationMarkers){
            marker.remove();
        }
    }
    public DrivingRouteOverlay(Context context,AMap amap, TruckPath drivePath,
                           LatLng startPoint, LatLng endPoint
    ) {
        super(context);
        this.mAMap = amap;
        this.drivePath = drivePath;
        this.context=context;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        mPolylineOptions = null;
        mPolylineOptions = new PolylineOptions();
    }



    public void setStartAndEndMarkerIcon(int startResource,int endResource){
        this.startResource=startResource;
        this.endResource=endResource;
    }
    public void addToMap() {

        // The colour comes from routeColor through getDriveColor, so setRouteColor has to be
        // called before addToMap for it to take effect.
        mPolylineOptions.color(getDriveColor()).width(getBuslineWidth()) ;

        List<TruckStep> steps = drivePath.getSteps();

        // Steps are walked in the order the path gives them, and each step's points are appended
        // unchanged, so the line joins the end of one step to the start of the next. A path with
        // no steps yields options with no points.
        for (int i = 0; i < steps.size(); i++) {
            TruckStep step = steps.get(i);
            List<LatLonPoint> latlngs = step.getPolyline();
            for (LatLonPoint item : latlngs) {
                LatLng latLng = convertToLatLng(item);
                mPolylineOptions.add(latLng);
            }
        }

        Polyline polyline = mAMap.addPolyline(mPolylineOptions);

        // Only a non-null line is kept, so removeFromMap never calls remove on null.
        if (polyline != null) {
            allPolyLines.add(polyline);
        }

    }

    protected float getBuslineWidth() {
        return 9f;
    }

    /**
     * Copies latitude and longitude unchanged from the route search point type into the map's
     * point type.
     */
    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public void isShowStartOrEndMarker(boolean b){
        isShow=b;
    }
}
