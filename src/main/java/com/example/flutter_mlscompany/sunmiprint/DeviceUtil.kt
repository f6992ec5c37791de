/*
 * Detects the device type from the build brand and the screen width, and caches the brand check
 * after its first call.
 */
package com.example.flutter_mlscompany.sunmiprint

import android.content.Context
import android.os.Build

object DeviceUtil {

    private var isSunmiPos: Boolean? = null

    fun isSunmiPda(context: Context): Boolean {
        val densityDPI = ScreenUtil.getScreenDensityDpi(context)
        val width = ScreenUtil.getScreenWidth(context)
        val height = ScreenUtil.getScreenHeight(context)
        val brand = Build.BRAND
        val model = Build.MODEL
        return isSunmiDevice() && width == 720
    }

    fun isSunmiDevice(): Boolean {
        if (isSunmiPos == null) {
            // The brand match is case-sensitive, so a brand reported in lowercase would not count.
            isSunmiPos = Build.BRAND.contains("SUNMI")
        }
        return isSunmiPos!!
    }
}
