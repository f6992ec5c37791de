/*
 * Generic response envelope in which data carries the typed payload, and the private code and
 * message drive the success, token and error-text checks.
 */
package com.example.sjb_dispatcher.request.model

open class BaseResponse<T> {
    var data: T? = null
    private var code: Int = 0
    private var message: String? = null

    fun isSuccess(): Boolean {
        return code == 100200
    }

    fun getErrorMsg(): String {
        return message ?: ""
    }

    fun isValidateToken(): Boolean {
        return code == 100002
    }
}
