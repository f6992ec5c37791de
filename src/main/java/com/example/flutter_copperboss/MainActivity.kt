/*
 * After BaseActivity setup, records with the AMap location SDK that the privacy notice was shown
 * and agreed, using fixed true values.
 */
package com.example.flutter_copperboss

import android.os.Bundle
import com.amap.api.location.AMapLocationClient
import com.example.config.BaseActivity

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //高德地图隐私
        AMapLocationClient.updatePrivacyAgree(this, true)
        AMapLocationClient.updatePrivacyShow(this, true, true)
    }


}
