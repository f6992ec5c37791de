/*
 * Holds a nullable base URL that can be set at runtime, plus constant relative router paths, one
 * per service prefix.
 */
package com.example.sjb_dispatcher.request.model

class Router {

    companion object {
        var baseUrl: String? = null
        const val sjbWechat = "sjbWechat/router"
        const val sjbFinance = "sjbFinance/router"
        const val sjbAccount = "sjbAccount/router"
        const val sjbStockOrder = "sjbStockOrder/router"
        const val sjbAll = "sjbAll/router"
    }

}
