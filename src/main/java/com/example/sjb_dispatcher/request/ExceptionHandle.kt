/*
 * Turns any Throwable into a ResponseThrowable carrying an ErrorCode code, and logs the original
 * first. The when takes the first matching type: HTTP, JSON-parsing, connection, SSL, timeout,
 * unknown-host and security errors each map to a fixed code, and anything else falls to UNKNOWN.
 */
package com.example.sjb_dispatcher.request

import android.net.ParseException
import android.util.Log
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException

object ExceptionHandle {
    fun handleException(e: Throwable): ResponseThrowable {
        // The raw exception is logged under the tag leader before mapping, so its original type
        // stays visible.
        Log.e("leader", e.toString())
        val ex: ResponseThrowable
        when (e) {
            is HttpException -> { ex = ResponseThrowable(ErrorCode.HTTP_ERROR) }
            is JsonParseException,
            is JSONException,
            is ParseException,
            is MalformedJsonException -> {
                ex = ResponseThrowable(ErrorCode.PARSE_ERROR)
            }
            is ConnectException -> {
                ex = ResponseThrowable(ErrorCode.NETWORD_ERROR)
            }
            is javax.net.ssl.SSLException -> {
                ex = ResponseThrowable(ErrorCode.SSL_ERROR)
            }
             is ConnectTimeoutException -> {
                 ex = ResponseThrowable(ErrorCode.TIMEOUT_ERROR)
             }
            is java.net.SocketTimeoutException -> {
                // Both the Apache connect-timeout type and the java.net socket-timeout type share
                // TIMEOUT_ERROR.
                ex = ResponseThrowable(ErrorCode.TIMEOUT_ERROR)
            }
            is java.net.UnknownHostException -> {
                // An unresolved host is reported with the timeout code and its message.
                ex = ResponseThrowable(ErrorCode.TIMEOUT_ERROR)
            }
            is java.lang.SecurityException -> {
                // A SecurityException is reported with the HTTPS message.
                ex = ResponseThrowable(ErrorCode.HTTPS_ERROR)
            }
            else -> {
                // Unmatched errors reuse the UNKNOWN code with their own message, falling back to the
                // UNKNOWN text when it is empty.
                ex = if (!e.message.isNullOrEmpty())
                    ResponseThrowable(ErrorCode.UNKNOWN.key, e.message!!) else ResponseThrowable(
                    ErrorCode.UNKNOWN)
            }
        }
        return ex
    }
}
