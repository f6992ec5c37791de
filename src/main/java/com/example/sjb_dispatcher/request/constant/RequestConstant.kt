/*
 * Holds process-wide request settings as mutable companion fields (session, app credentials, push
 * key, check URL, user code), the key store and trust store passwords with their raw resource ids,
 * and a base URL read lazily from manifest meta-data. The fields are plain vars with no
 * synchronization, so they must be assigned before any code reads them.
 */
package com.example.sjb_dispatcher.request.constant

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import com.example.wy_cloud_work.R

class RequestConstant {
    companion object {
        var session: String = ""

        var appCode: String = ""

        var appSecret: String = ""

        var pushKey: String = ""

        var msgCheckUrl: String = ""

        var userCode: String = ""

        const val keyStorePassword = "<keystore-password>"

        @JvmField
        val keyStoreFileName = R.raw.client

        const val trustStorePassword = "<truststore-password>"

        @JvmField
        val trustStoreFileName = R.raw.server

        private var sjbUrlNew: String = ""

        // Cached after the first lookup of the "sjb_url_new" manifest meta-data
        fun getUrlNew(context: Context): String {
            // An empty string counts as not yet resolved, so when the meta-data entry is missing
            // the result stays empty and the lookup repeats on every call.
            if (!TextUtils.isEmpty(sjbUrlNew)) {
                return sjbUrlNew
            }
            val appInfo = context.packageName?.let {
                context.packageManager?.getApplicationInfo(
                    it, PackageManager.GET_META_DATA
                )
            }
            sjbUrlNew = if (appInfo != null && appInfo.metaData?.getString("sjb_url_new") != null) {
                appInfo.metaData?.getString("sjb_url_new")!!
            } else {
                ""
            }
            return sjbUrlNew
        }
    }
}
