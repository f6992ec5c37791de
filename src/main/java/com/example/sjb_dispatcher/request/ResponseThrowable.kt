/*
 * Exception carrying a numeric code and message, taken from an ErrorCode's key and value or given
 * directly.
 */
package com.example.sjb_dispatcher.request

class ResponseThrowable: Exception {
    var code: Int
    var errMsg: String

    constructor(error: ErrorCode) : super() {
        code = error.key
        errMsg = error.value
    }

    constructor(code: Int, msg: String) : super() {
        this.code = code
        this.errMsg = msg
    }
}
