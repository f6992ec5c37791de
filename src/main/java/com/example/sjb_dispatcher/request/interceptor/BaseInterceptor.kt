package com.example.sjb_dispatcher.request.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the given headers, when there are any, to every request.
 */
class BaseInterceptor(private val headers: Map<String, String>?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        return chain.proceed(builder.build())
    }
}
