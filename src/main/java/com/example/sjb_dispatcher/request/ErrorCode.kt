/*
 * Pairs each failure category with a numeric code and a user-facing message, read through key and
 * value; several entries share the same text.
 */
package com.example.sjb_dispatcher.request

enum class ErrorCode(private val code: Int, private val err: String) {
    /**
     * 未知错误
     */
    UNKNOWN(1000, "网络异常，请检查您的网络设置"),

    /**
     * 解析错误
     */
    PARSE_ERROR(1001, "网络异常，请检查您的网络设置"),

    /**
     * 网络错误
     */
    NETWORD_ERROR(1002, "网络异常，请检查您的网络设置"),

    /**
     * 协议出错
     */
    HTTP_ERROR(1003, "服务器连接失败，请重试"),

    /**
     * 证书出错
     */
    SSL_ERROR(1004, "服务器连接失败，请重试"),

    /**
     * 连接超时
     */
    TIMEOUT_ERROR(1006, "网络异常，请检查您的网络设置"),

    /**
     * https异常
     */
    HTTPS_ERROR(1007, "当前网络异常，请切换网络后重试");

    val key: Int
        get() = code

    val value: String
        get() = err
}
