/*
 * Enumerates two URL kinds, TOOL and ALL, for requests.
 */
package com.example.flutter_sjbdriver.request

enum class UrlType {
    TOOL,
    ALL
}
