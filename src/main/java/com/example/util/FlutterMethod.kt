/*
 * String constants for calls exchanged with Flutter; three are const and four are mutable vars,
 * and the initPush values differ from their property names.
 */
package com.example.util

class FlutterMethod {
    companion object {
        const val startInit = "startInit"
        var showWyWareWeb = "showWyWareWeb"
        var shareToken = "shareToken"
        var shareCommonParams = "shareCommonParams"
        var evaluateJavascript = "evaluateJavascript"
        const val initPush = "SjbPushBindUser"
        const val initPushConfig = "SjbPushConfig"
    }
}
