package com.ixterel.enterprises.common.parser

import java.io.IOException
import okhttp3.Response

/**
 * <p>描述：只取服务器返回的提示信息的解析器</p>
 *
 * The same envelope check as BaseResponseParser, but success gives the envelope's msg (the
 * server's success text) instead of data.
 */
open class BaseMsgResponseParser<T> protected constructor() : BaseResponseParser<T>() {

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val result = parseResult<Any?>(response, Any::class.java)
        @Suppress("UNCHECKED_CAST")
        return (result.msg ?: "") as T
    }
}
