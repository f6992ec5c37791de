/*
 * Keeps one RequestUtil per base URL, each bound to the RetrofitClient cached for that URL, and
 * sends requests through it. checkRequest starts on the main dispatcher. On IO it merges default
 * fields into the params via commonParams, serializes them to JSON, and posts them with the router
 * through requestJson. Back on main it passes the body to success, or a ResponseThrowable to
 * errorResponse. If getInstance has not set retrofitClient, success receives null.
 */
package com.example.sjb_dispatcher.request

import android.text.TextUtils
import com.example.sjb_dispatcher.request.constant.RequestConstant
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class RequestUtil {
    companion object {

        /**
         * Set to the RequestUtil chosen by the latest getInstance call, then returned from it.
         */
        @Volatile
        private var instance: RequestUtil? = null

        /**
         * Holds one RequestUtil per baseUrl and is created on the first getInstance call; callers
         * with the same URL share the cached object.
         */
        var requestUtilMap: HashMap<String, RequestUtil>? = null

        // 按baseUrl缓存实例，每次取用时刷新其RetrofitClient
        fun getInstance(baseUrl: String): RequestUtil {
            if (requestUtilMap == null) {
                requestUtilMap = HashMap()
            }

            if (requestUtilMap?.containsKey(baseUrl) == true) {
                // RetrofitClient.getInstance returns its own cached client for this URL, so this
                // normally reassigns the same client.
                requestUtilMap?.get(baseUrl)?.retrofitClient =
                    synchronized(this) {
                        RetrofitClient.getInstance(baseUrl)
                    }
                instance = requestUtilMap?.get(baseUrl)
            } else {
                val requestUtil = RequestUtil()
                requestUtil.retrofitClient =
                    synchronized(this) {
                        RetrofitClient.getInstance(baseUrl)
                    }
                requestUtilMap?.put(baseUrl, requestUtil)
                instance = requestUtil
            }
            // instance was just set in one of the branches above, so the fresh RequestUtil here is
            // only a fallback to keep the return type non-null.
            return instance ?: RequestUtil()
        }
    }

    var retrofitClient: RetrofitClient? = null

    /**
     * Adds defaults into the caller's map in place and returns that same map: v "1.0" and appcode
     * only when missing, format always "json", session only when non-empty. For {"v":"2.0"} the
     * result keeps v 2.0 and gains format, appcode and possibly session; null params returns null.
     */
    private fun commonParams(params: HashMap<String, Any?>? = HashMap()): HashMap<String, Any?>? {
        val map = HashMap<String, Any?>()
        if (params == null || !params.containsKey("v")) {
            map["v"] = "1.0"
        }

        map["format"] = "json"
        if (params == null || !params.containsKey("appcode")) {
            map["appcode"] = RequestConstant.appCode
        }

        val session = RequestConstant.session
        if (!TextUtils.isEmpty(session)) {
            map["session"] = session
        }

        params?.putAll(map)
        return params
    }

    fun checkRequest(
        params: HashMap<String, Any?> = HashMap(),
        errorResponse: (ResponseThrowable) -> Unit,
        success: (String?) -> Unit,
        router: String
    ): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            supervisorScope {
                try {
                    val result = async(Dispatchers.IO) {
                        val json = Gson().toJson(commonParams(params))
                        val body = RequestBody.create(MediaType.parse("application/json"), json)
                        retrofitClient?.requestService?.requestJson(body, router) ?: return@async null
                    }

                    val body = result.await()
                    success.invoke(body)
                } catch (e: Throwable) {
                    // Any failure, including one thrown inside async, is mapped to a
                    // ResponseThrowable before reaching the caller; the supervisor scope keeps a
                    // failed async from cancelling the launch as well.
                    errorResponse(ExceptionHandle.handleException(e))
                }
            }
        }
    }
}
