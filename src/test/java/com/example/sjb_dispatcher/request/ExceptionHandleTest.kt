/*
 * Checks ExceptionHandle.handleException, which turns a throwable into an error with a code and a
 * message. code() reduces the result to that pair so each exception kind can be compared with its
 * ErrorCode entry's key and value. A generic exception with a message is checked separately.
 */
package com.example.sjb_dispatcher.request

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

@RunWith(RobolectricTestRunner::class)
class ExceptionHandleTest {
    private fun code(e: Throwable) = ExceptionHandle.handleException(e).let { it.code to it.errMsg }

    @Test
    fun eachExceptionKindMapsToItsErrorCode() {
        // An HttpException needs a real error response, here status 500 with a plain text body.
        val http = HttpException(Response.error<String>(500, ResponseBody.create(MediaType.parse("text/plain"), "x")))
        val expected = mapOf(
            http to ErrorCode.HTTP_ERROR,
            JsonParseException("x") to ErrorCode.PARSE_ERROR,
            JSONException("x") to ErrorCode.PARSE_ERROR,
            ParseException("x") to ErrorCode.PARSE_ERROR,
            MalformedJsonException("x") to ErrorCode.PARSE_ERROR,
            ConnectException("x") to ErrorCode.NETWORD_ERROR,
            SSLHandshakeException("x") to ErrorCode.SSL_ERROR,
            ConnectTimeoutException("x") to ErrorCode.TIMEOUT_ERROR,
            SocketTimeoutException("x") to ErrorCode.TIMEOUT_ERROR,
            UnknownHostException("x") to ErrorCode.TIMEOUT_ERROR,
            SecurityException("x") to ErrorCode.HTTPS_ERROR,
            IllegalStateException() to ErrorCode.UNKNOWN,
        )
        // The map keys are exception instances, and the class name labels any failing case.
        for ((e, error) in expected) assertEquals(e.javaClass.name, error.key to error.value, code(e))
        // An unknown throwable with a message keeps that message, paired with code 1000, instead
        // of the entry's own text.
        assertEquals(1000 to "boom", code(IllegalStateException("boom")))
    }
}
