/*
 * Shared string keys reachable through the companion object without an instance; the last two are
 * var, so they can be reassigned.
 */
package com.example.sjb_dispatcher.constant

class FlutterMethod {
    companion object {
        //flutter初始化推送
        const val initPush = "SjbPushBindUser"
        const val initPushConfig = "SjbPushConfig"
        const val startInit = "startInit"
        var showWyWareWeb = "showWyWareWeb"
        var shareToken = "shareToken"
    }
}
