package com.example.sjb_dispatcher.request

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * HTTPS setup for the request clients: the platform's default trust manager and a socket factory
 * that uses it.
 */
object SSLConnection {
    @JvmStatic
    fun httpsTrust(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    @JvmStatic
    fun https(): SSLSocketFactory? {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(httpsTrust()), null)
        return context.socketFactory
    }
}
