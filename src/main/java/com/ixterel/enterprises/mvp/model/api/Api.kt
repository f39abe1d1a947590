/*
 * Builds one shared OkHttp client and Retrofit instance, and turns service interfaces into
 * callable implementations. Requests pass through the logging interceptor first and then
 * BaseRequestInterceptor. Responses are parsed by CustomGsonConverterFactory and can be returned
 * as RxJava 2 types.
 */
package com.ixterel.enterprises.mvp.model.api

import android.util.Log

import com.ixterel.enterprises.mvp.model.api.gson.CustomGsonConverterFactory

import java.util.concurrent.TimeUnit

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class Api {
    private var mClient: OkHttpClient
    private var mRetrofit: Retrofit

    init {
        val logging =
            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.e("RetrofitLog", "retrofitBack = $message") })
        // BASIC: request line and response status only, so no password or token reaches the log
        logging.level = HttpLoggingInterceptor.Level.BASIC
        // Wrapping the builder with RetrofitUrlManager lets the base URL be switched at runtime.
        // Connecting may take up to 35 s, and reads and writes up to 30 s each.
        mClient = RetrofitUrlManager.getInstance().with(
            OkHttpClient.Builder()
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(35 * 1000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(logging)
                .addInterceptor(BaseRequestInterceptor())
        ).build()
        mRetrofit = Retrofit.Builder()
            .client(mClient)
            .baseUrl("http://api.example:8700")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(CustomGsonConverterFactory.create())
            .build()
    }


    /**
     * Each call builds a new service proxy from the single Retrofit instance.
     */
    fun <T> create(reqService: Class<T>): T {
        return mRetrofit.create(reqService)
    }

    /**
     * Created only once, on the first read of instance, through JVM class initialization.
     */
    private object Holder {
        val INSTANCE = Api()
    }

    companion object {
        val instance: Api
            get() = Holder.INSTANCE
    }

}
