/*
 * Checks MapAct, the truck-route map that Flutter opens with seePath. Each test starts
 * MainActivity, sends the stops over the "native" channel, sends the started intent through a
 * Parcel as a process boundary would, then starts MapAct with that copy and reads markers,
 * polylines and the camera from its AMap. Route results are fed straight into onTruckRouteSearched
 * to check how failures and a real path change the line.
 */
package com.example.flutter_mlscompany

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.Parcel
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.TruckPath
import com.amap.api.services.route.TruckRouteRestult
import com.amap.api.services.route.TruckStep
import com.example.wy_cloud_work.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapActTest {
    private val a = LatLng(30.5, 114.3)
    private val b = LatLng(30.6, 114.1)
    private val c = LatLng(30.9, 114.8)

    /** Flutter asks seePath; the started intent goes through a parcel, as between processes. */
    private fun seePath(vararg points: LatLng): MapAct {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each stop carries an address, its coordinates and a timestamp one millisecond after the
        // previous one.
        val list = points.mapIndexed { i, p ->
            hashMapOf<String, Any>("address" to "stop $i", "latitude" to p.latitude,
                "longitude" to p.longitude, "dateTime" to 1700000000000L + i)
        }
        main.flutterEngine.dartExecutor.invokeMethod("native", "seePath", mapOf("params" to ArrayList(list)))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MapAct::class.java.name, started.component!!.className)
        val parcel = Parcel.obtain()
        started.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Reading the intent back from the parcel fails the test if the stop list can't be written
        // to a parcel.
        val intent = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // Lets the copied extras be unparcelled with the app's class loader when MapAct reads
        // them.
        intent.setExtrasClassLoader(MapAct::class.java.classLoader)
        val map = Robolectric.buildActivity(MapAct::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return map
    }

    private val MapAct.amap: AMap get() = mapView!!.map

    @Test
    fun seePathDrawsTheTruckRoute() {
        val act = seePath(a, b, c)
        val map = act.amap
        // Markers come first stop, last stop, then the middle one.
        assertEquals(listOf(a, c, b), map.markers.map { it.position })
        assertTrue(map.markers.all { it.icon.resourceId == R.mipmap.ico_greend })
        val line = map.polylines.single()
        // The line's points list b twice.
        assertEquals(listOf(a, b, b, c), line.points)
        assertEquals(Color.parseColor("#3399ff"), line.color)
        // b's longitude 114.1 lies west of the corner 114.3, so the bounds come from the first and
        // last stops only: south-west (30.5, 114.3), north-east (30.9, 114.8).
        assertEquals(LatLngBounds(LatLng(30.5, 114.3), LatLng(30.9, 114.8)), map.cameraUpdate.bounds)
        assertEquals(200, map.cameraUpdate.padding)
        // The back button finishes the activity.
        act.findViewById<android.view.View>(R.id.backIv)!!.performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun routeNeedsTwoPointsAndAGoodAnswer() {
        // A single stop draws nothing and moves no camera.
        val one = seePath(a).amap
        assertEquals(0, one.markers.size)
        assertEquals(0, one.polylines.size)
        assertNull(one.cameraUpdate)

        val two = seePath(a, c)
        // Two stops first draw a straight line between them.
        assertEquals(listOf(a, c), two.amap.polylines.single().points)
        two.onTruckRouteSearched(null, 1802)
        // A code other than 1000 shows the failure toast with the code appended.
        assertEquals("查询线路失败1802", ShadowToast.getTextOfLatestToast())
        two.onTruckRouteSearched(TruckRouteRestult(null), 1000)
        // Code 1000 with no result shows the failure toast without a code and leaves the line as
        // it was.
        assertEquals("查询线路失败", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(a, c), two.amap.polylines.single().points)
        val leg = listOf(LatLonPoint(a.latitude, a.longitude), LatLonPoint(b.latitude, b.longitude))
        // One path with one step from a to b replaces the line with that step's points.
        two.onTruckRouteSearched(TruckRouteRestult(listOf(TruckPath(listOf(TruckStep(leg))))), 1000)
        assertEquals(listOf(a, b), two.amap.polylines.single().points)
    }
}
