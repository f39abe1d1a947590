package com.ixterel.enterprises.common.parser

import com.ixterel.enterprises.common.util.LogUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * RxHttp 客户端的请求拦截器：记录每个请求及其响应状态。
 *
 * The common headers (Authorization, device-type) come from RxHttp's param assembly in MineApp,
 * so requests sent with assembly disabled (the certificate query) go out without them; this
 * interceptor does not change the request.
 */
class RequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        LogUtil.d(TAG, "--> " + request.method + " " + request.url)
        val response = chain.proceed(request)
        LogUtil.d(TAG, "<-- " + response.code + " " + request.url + " (" + (System.currentTimeMillis() - start) + "ms)")
        return response
    }

    companion object {
        private const val TAG = "RxHttp"
    }
}
