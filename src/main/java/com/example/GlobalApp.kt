/*
 * Sets up analytics on process start: picks a Umeng app key and channel from the build's
 * application id, then pre-initialises the Umeng SDK with them. The companion fields keep both
 * values for other code to read.
 */
package com.example

import android.app.Application

import com.umeng.commonsdk.UMConfigure

class GlobalApp : Application() {
    companion object {
        /**
         * Stays null when the application id matches none of the cases, and that skips
         * pre-initialisation.
         */
        var appKey: String? = null
        var channel: String? = null
    }

    override fun onCreate() {
        super.onCreate()
        // onCreate runs before any activity is created, so the key and channel are set before
        // other code reads them.
        initUMConfig()
    }


    // 配置友盟app key
    private fun initUMConfig() {
        // Each listed id sets a matching key and channel pair; an unlisted id leaves both fields
        // unchanged.
        when (BuildConfig.APPLICATION_ID) {
            "com.wuyi.dispatcher" -> {
                appKey = "YOUR_UMENG_APP_KEY_TMS"
                channel = "tms"
            }

            "com.wyyt.mlscompany" -> {
                appKey = "YOUR_UMENG_APP_KEY_GMB"
                channel = "gmb"
            }

            "com.example.flutter_copperboss" -> {
                appKey = "YOUR_UMENG_APP_KEY_ZS_COMPANY"
                channel = "zsCompany"
            }

            "com.wyyt.cwarehouse" -> {
                appKey = "YOUR_UMENG_APP_KEY_WMS"
                channel = "wms"
            }

            "com.example.wy_cloud_work" -> {
                appKey = "YOUR_UMENG_APP_KEY_YQX"
                channel = "yqx"
            }
            "com.wyyt.zsynk" -> {
                appKey = "YOUR_UMENG_APP_KEY_ZS_YNK"
                channel = "zsYnk"
            }
        }
        // 预初始化
        appKey?.let { UMConfigure.preInit(this, it, channel) }
    }
}
