/*
 * Shows a truck route on an AMap map for the LocationPoint list passed in the intent extra "list".
 * onCreate forwards saved state to the MapView and calls init, which registers this activity for
 * map-loaded and truck-route callbacks. When the map finishes loading, markers are placed and an
 * asynchronous truck route query runs from the first point to the last through the middle points.
 * The result callback replaces any earlier overlay, draws the first path and zooms to it. The
 * lifecycle overrides forward each activity event to the MapView.
 */
package com.example.flutter_mlscompany

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.RouteSearch.OnTruckRouteSearchListener
import com.amap.api.services.route.TruckRouteRestult
import com.example.flutter_mlscompany.bean.LocationPoint
import com.example.flutter_mlscompany.route.DrivingRouteOverlay
import com.example.wy_cloud_work.R
import com.githang.statusbar.StatusBarCompat

class MapAct : AppCompatActivity(), OnTruckRouteSearchListener, AMap.OnMapLoadedListener {
    var mapView: MapView? = null
    private var aMap: AMap? = null
    private var routeSearch: RouteSearch? = null
    private var startLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    private var backIv: ImageView? = null
    /**
     * Null when the intent lacks the extra; with fewer than two points, no markers are drawn and
     * no route is requested.
     */
    private var pointList:ArrayList<LocationPoint>?=null

    /**
     * 驾车和货车路线规划起点终点坐标点覆盖物。
     */
    private var drivingRouteOverlay: DrivingRouteOverlay? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar colour is set only on API 21 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            StatusBarCompat.setStatusBarColor(this,resources.getColor(R.color.white))
        }
        setContentView(R.layout.act_map)
        pointList=intent.getParcelableArrayListExtra("list")
        mapView = findViewById(R.id.mapView)
        // The MapView receives the saved state before init reads mapView.map.
        mapView?.onCreate(savedInstanceState)

        backIv=findViewById<ImageView>(R.id.backIv)
        backIv?.setOnClickListener {
            finish()
        }

        init()

    }

    fun init() {
        if (aMap == null) {
            // If the view was not found, aMap stays null, and every later map call is skipped
            // through safe calls.
            aMap = mapView?.map
        }
        aMap?.setOnMapLoadedListener(this)   //地图加载完成监听
        // Results of queries from this RouteSearch arrive in onTruckRouteSearched on this
        // activity.
        routeSearch = RouteSearch(this)
        routeSearch?.setOnTruckRouteSearchListener(this)    //货车轨迹监听

        var mUiSettings: UiSettings? = null
        if (aMap != null) {
            mUiSettings = aMap?.getUiSettings()
        }
        //隐藏缩放控件
        mUiSettings?.isZoomControlsEnabled=false

    }


    /**
     * 地图加载完成
     * */
    override fun onMapLoaded() {
        Log.e("地图轨迹","11111111111")
        // 起点终点坐标规划
        if(pointList!=null && pointList!!.size>1){
            Log.e("地图轨迹","222222222222")
            // Index 0 gives the start marker, and a missing coordinate falls back to 0.0; the
            // start, end and middle markers all use the same icon.
            var startLat = pointList?.get(0)?.latitude ?: 0.0
            var startLng = pointList?.get(0)?.longitude ?: 0.0
            startLatLng = LatLng(startLat, startLng)
            aMap?.addMarker(
                MarkerOptions()
                    .position(startLatLng)
                    .icon(
                        BitmapDescriptorFactory
                            .fromResource(R.mipmap.ico_greend)
                    )
                    .draggable(false)
            )
            // The end is the last index, so for 5 points it is index 4.
            var endLat = pointList?.get(pointList!!.size-1)?.latitude?:0.0
            var endLng = pointList?.get(pointList!!.size-1)?.longitude?:0.0
            endLatLng = LatLng(endLat, endLng)

            aMap?.addMarker(
                MarkerOptions()
                    .position(endLatLng)
                    .icon(
                        BitmapDescriptorFactory
                            .fromResource(R.mipmap.ico_greend)
                    )
                    .draggable(false)
            )

            // Route search takes LatLonPoint values, so the start and end are copied from the
            // map's LatLng objects.
            val fromAndTo = RouteSearch.FromAndTo(
                LatLonPoint(
                    startLatLng?.latitude ?: 0.0,
                    startLatLng?.longitude ?: 0.0
                ), LatLonPoint(endLatLng?.latitude ?: 0.0, endLatLng?.longitude ?: 0.0)
            )

        val points = ArrayList<LatLonPoint>()
        // Middle points become waypoints only when there are more than two points. For 5 points,
        // indexes 1 to 3 are added, because until stops before the last index, and each of them
        // also gets a marker.
        if(pointList?.size?:0>2){
            for (i in 1 until (pointList?.size?:0)-1){
                val lat = pointList?.get(i)?.latitude ?: 0.0
                val lng = pointList?.get(i)?.longitude ?: 0.0
                val latLng = LatLng(lat, lng)
                points.add(LatLonPoint(latLng.latitude,latLng.longitude))
                // 设置地图显示
                aMap?.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .icon(
                            BitmapDescriptorFactory
                                .fromResource(R.mipmap.ico_greend)
                        )
                        .draggable(false)
                )
            }
        }

            // Plate province and number are the same fixed values on every query.
            fromAndTo.plateProvince = "鄂"
            fromAndTo.plateNumber = "AHA105"
        // Passes the waypoint list built above; the two numeric arguments are fixed here.
        val query = RouteSearch.TruckRouteQuery(fromAndTo, 0,points, 2)
            Log.e("地图轨迹","33333333333333")
            // Truck axis, size and weight values are constants for every query and are not taken
            // from the points.
            query.truckAxis = 6.0f
            query.truckHeight = 3.9f
            query.truckWidth = 3.0f
            query.truckLoad = 45.0f
            query.truckWeight = 50.0f
            if (routeSearch != null) {
                // Runs asynchronously; the outcome arrives later in onTruckRouteSearched.
                routeSearch?.calculateTruckRouteAsyn(query) // 异步路径规划货车导航查询
            }
        }



    }


    /**
     * 货车规划路径回调
     * */
    override fun onTruckRouteSearched(result: TruckRouteRestult?, rCode: Int) {
        Log.e("地图轨迹","444444444444444")
        // Only rCode 1000 leads to drawing; any other code shows a toast with the code appended.
        if (rCode == 1000) {
            // A null or empty path list shows a failure toast without the code.
            if (result != null && result.paths != null && result.paths?.size!! > 0) {
                // Only the first returned path is drawn, even when several come back.
                val truckPath = result.paths[0]
                // The previous overlay is removed first, so a repeated result does not leave a
                // second route on the map.
                drivingRouteOverlay?.removeFromMap()
                drivingRouteOverlay = DrivingRouteOverlay(
                    this,
                    aMap, truckPath,
                    startLatLng, endLatLng
                )
                drivingRouteOverlay?.setRouteColor("#3399ff")
                drivingRouteOverlay?.addToMap()
                drivingRouteOverlay?.zoomToSpan()
            } else {
                Toast.makeText(this, "查询线路失败", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, "查询线路失败$rCode", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Each lifecycle callback is passed to mapView so the map view follows the activity's resume,
     * pause, save and destroy states.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }
    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }
}
