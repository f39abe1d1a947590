package com.ixterel.enterprises.common.parser

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import rxhttp.wrapper.callback.IConverter
import com.ixterel.enterprises.mvp.model.api.gson.CustomGsonConverterFactory as RetrofitGsonFactory

/**
 * RxHttp 的 Gson 转换器，与 Retrofit 使用同一个 Gson（HashMap 按原样读出，整数为 Long）
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : IConverter {

    @Throws(IOException::class)
    override fun <T> convert(body: ResponseBody, type: Type, needDecodeResult: Boolean): T {
        val text = body.use { it.string() }
        if (type == String::class.java) {
            @Suppress("UNCHECKED_CAST")
            return text as T
        }
        return gson.fromJson(text, type)
    }

    @Throws(IOException::class)
    override fun <T> convert(value: T): RequestBody {
        return gson.toJson(value).toRequestBody(JSON)
    }

    companion object {
        private val JSON = "application/json; charset=UTF-8".toMediaType()

        @JvmStatic
        fun create(): CustomGsonConverterFactory = CustomGsonConverterFactory(RetrofitGsonFactory.getGson())
    }
}
