package com.ixterel.enterprises.common.parser

import java.io.IOException
import okhttp3.Response
import rxhttp.wrapper.parse.TypeParser

/**
 * <p>描述：服务器返回String解析器</p>
 *
 * Gives the raw reply body ("" when empty); a reply with a non-2xx status throws ParseException.
 */
open class StringResponseParser<T> protected constructor() : TypeParser<T>() {

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        throwIfFatal(response)
        val text = response.body?.string() ?: ""
        @Suppress("UNCHECKED_CAST")
        return text as T
    }
}
