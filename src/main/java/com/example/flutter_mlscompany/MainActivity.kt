/*
 * Extends BaseActivity's addMethod hook by matching method names against Sunmi printer actions, a
 * Sunmi device check, and a route-map screen. For "seePath" it turns a list of maps into
 * LocationPoint objects and passes them to MapAct in the intent extra "list", which MapAct reads
 * back as a parcelable list.
 */
package com.example.flutter_mlscompany

import android.content.Intent
import com.example.config.BaseActivity
import com.example.flutter_mlscompany.bean.LocationPoint
import com.example.flutter_mlscompany.sunmiprint.DeviceUtil
import com.example.flutter_mlscompany.sunmiprint.PrintManager

class MainActivity : BaseActivity() {


    override fun addMethod(method: String?) {
        super.addMethod(method)
        // super.addMethod runs first for every name, and names not listed here get no extra
        // handling.
        when (method) {
            "printConnect" -> {
                PrintManager.connect(this)
            }
            "isSunmiDevice" -> {
                // Returns without replying when channelResult is null, so no success result is
                // sent.
                channelResult?:return
                channelResult!!.success(DeviceUtil.isSunmiDevice())
            }
            "printDisconnect" -> {
                PrintManager.disConnect(this)
            }
            "printSampleBarcode" -> {
                channelArguments?: return
                PrintManager.printSampleBarcode(channelArguments!!["params"] as Map<String, Any>?)
            }
            "seePath" -> {
                channelArguments ?:return
                // Each map must hold address as String, latitude and longitude as Double, and
                // dateTime as Long; a missing key or another type makes the cast throw, and no map
                // opens.
                val list =channelArguments!!["params"] as ArrayList<HashMap<String,Any>>?
                if(list!=null){
                    val points = ArrayList<LocationPoint>()
                    list.forEach {
                        val point=LocationPoint()
                        point.address= it["address"] as String
                        point.latitude= it["latitude"] as Double
                        point.longitude= it["longitude"] as Double
                        point.dateTime= it["dateTime"] as Long
                        points.add(point)
                    }
                    // List order matters: MapAct treats the first point as the start, the last as
                    // the end, and the rest as waypoints.
                    val intent = Intent(this,MapAct::class.java)
                    intent.putExtra("list",points)
                    startActivity(intent)
                }
            }
        }
    }

}
