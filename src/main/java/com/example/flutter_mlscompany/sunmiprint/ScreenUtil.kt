/*
 * Reads the screen density in dpi and the width and height in pixels from the context's current
 * display metrics on every call, without caching them.
 */
package com.example.flutter_mlscompany.sunmiprint

import android.content.Context

/**
 * Screen figures from the display metrics.
 */
object ScreenUtil {
    fun getScreenDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
