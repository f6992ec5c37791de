package com.example.util

import android.content.Context

object DimenTool {
    /**
     * Height of the system status bar in pixels, 0 when the system has no such dimension.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
