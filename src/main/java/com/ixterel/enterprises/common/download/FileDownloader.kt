package com.ixterel.enterprises.common.download

import com.ixterel.enterprises.mvp.model.api.BaseRequestInterceptor
import com.ixterel.enterprises.mvp.model.api.SSLSocketClient
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 文件下载：GET 请求，边读边写入 dirPath/fileName，并回调下载进度。
 *
 * The request carries the same headers as the app's Retrofit calls (token, device type). All
 * callbacks come from OkHttp's background thread.
 */
object FileDownloader {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(35 * 1000L, TimeUnit.MILLISECONDS)
            .readTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
            .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
            .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
            .addInterceptor(BaseRequestInterceptor())
            .build()
    }

    /**
     * 下载文件，进度按服务器给出的文件长度计算
     */
    fun downloadFile(url: String?, dirPath: String?, fileName: String, callBack: DownloadCallBack) {
        downloadFile(url, dirPath, fileName, 0L, callBack)
    }

    /**
     * 下载文件
     *
     * @param maxLength 服务器未给出文件长度时，用于计算进度的预计长度（字节）
     */
    fun downloadFile(url: String?, dirPath: String?, fileName: String, maxLength: Long, callBack: DownloadCallBack) {
        val request = try {
            if (url.isNullOrEmpty() || dirPath.isNullOrEmpty()) {
                throw IllegalArgumentException("url or dirPath is empty")
            }
            Request.Builder().url(url).get().build()
        } catch (e: IllegalArgumentException) {
            callBack.onError(e)
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(dirPath, fileName)
                try {
                    response.use {
                        if (!it.isSuccessful) {
                            throw IOException("HTTP " + it.code + " " + it.message)
                        }
                        val body = it.body ?: throw IOException("empty body")
                        val total = if (body.contentLength() > 0) body.contentLength() else maxLength
                        File(dirPath).mkdirs()
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8 * 1024)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    if (total > 0) {
                                        val progress = minOf(done * 100 / total, 100L).toInt()
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            callBack.onProgress(progress, total)
                                        }
                                    }
                                }
                            }
                        }
                        if (lastProgress != 100) {
                            callBack.onProgress(100, done)
                        }
                    }
                } catch (e: Exception) {
                    file.delete()
                    callBack.onError(e)
                    return
                }
                callBack.onSuccess(file)
            }
        })
    }
}
