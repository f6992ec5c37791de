/*
 * Builds and caches one Retrofit client per base URL. Its OkHttp client adds BaseInterceptor
 * before HeaderInterceptor, which stamps device and session headers on every request. It uses
 * 10-second read and connect timeouts and installs SSLConnection's socket factory only when one is
 * returned. Retrofit converts with GsonConverter, and requestService is created at construction
 * for RequestUtil to call.
 */
package com.example.sjb_dispatcher.request

import android.os.Build
import com.example.sjb_dispatcher.request.constant.RequestConstant
import com.example.sjb_dispatcher.request.interceptor.BaseInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class RetrofitClient(baseUrl: String) {
    private fun getOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient().newBuilder()
            .addInterceptor(BaseInterceptor(null))
            .readTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())

        // https的支持
        val sslSocketFactory = SSLConnection.https()
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, SSLConnection.httpsTrust())
        }

        return builder.build()
    }

    companion object {

        var retrofitMap: HashMap<String, RetrofitClient>? = null

        /**
         * Creates the map on first use, returns the cached client on a hit, and otherwise stores a
         * new one so later calls with the same URL share it.
         */
        fun getInstance(baseUrl: String): RetrofitClient {
            if (retrofitMap == null) {
                retrofitMap = HashMap()
            }

            if (retrofitMap?.containsKey(baseUrl) == true) {
                return retrofitMap?.get(baseUrl) ?: RetrofitClient(baseUrl)
            }
            if (retrofitMap?.containsKey(baseUrl) == true.not()) {
                val retrofit = RetrofitClient(baseUrl)
                retrofitMap?.put(baseUrl, retrofit)
                return retrofit
            }
            return RetrofitClient(baseUrl)
        }
    }

    /**
     * Initializers run in declaration order, so this builds the OkHttp client and Retrofit
     * instance during construction, before requestService below reads retrofit.
     */
    var retrofit: Retrofit = Retrofit.Builder()
        .client(getOkHttpClient())
        .addConverterFactory(GsonConverter.create())
        .baseUrl(baseUrl)
        .build()

    var requestService: RequestService? = retrofit.create(RequestService::class.java)

    /**
     * Builds an implementation of another service interface on the same Retrofit instance; a null
     * class throws NullPointerException.
     */
    fun <T> create(service: Class<T>?): T {
        return (retrofit.create(service!!))
    }

    private class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val requestBuilder = original.newBuilder()
                .apply {
                    addHeader("system", "android")
                    addHeader("systemVersion", Build.VERSION.RELEASE)
                    addHeader("model", Build.MODEL)
                    addHeader("channel", "sjb")
                    // Session is read per request, so a value set after the client is built still
                    // reaches later calls.
                    addHeader("token", RequestConstant.session)
                }

            val request = requestBuilder.build()
            return chain.proceed(request)
        }
    }
}
