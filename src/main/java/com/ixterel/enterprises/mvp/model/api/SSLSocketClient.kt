/*
 * Supplies the TLS pieces an HTTP client needs: a socket factory, the trust manager behind it and
 * a hostname verifier. The factory comes from a TLS SSLContext initialised with that one trust
 * manager. getSSLSocketFactory and getX509TrustManager therefore describe the same configuration,
 * which is the pairing OkHttp's sslSocketFactory(factory, trustManager) expects.
 */
package com.ixterel.enterprises.mvp.model.api

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * 信任所有证书的SSL设置（服务器地址由用户填写，可能是IP或自签名证书）
 */
object SSLSocketClient {

    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private val trustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}

        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    /**
     * Built once, on first use; Kotlin's lazy is synchronized by default, so concurrent first
     * calls share one context.
     */
    private val socketFactory: SSLSocketFactory by lazy {
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), SecureRandom())
        sslContext.socketFactory
    }

    @JvmStatic
    fun getSSLSocketFactory(): SSLSocketFactory = socketFactory

    @JvmStatic
    fun getX509TrustManager(): X509TrustManager = trustManager

    @JvmStatic
    fun getHostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }
}
