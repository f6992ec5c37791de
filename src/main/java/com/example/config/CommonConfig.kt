package com.example.config

/**
 * Values shared by Flutter for the web pages: login token, theme and the user code that keys each
 * user's page state.
 */
object CommonConfig {
    var token: String? = null
    var theme: String? = null
    var userCode: String? = null
}
