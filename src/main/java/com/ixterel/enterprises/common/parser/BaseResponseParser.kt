package com.ixterel.enterprises.common.parser

import com.google.gson.reflect.TypeToken
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser

/**
 * <p>描述：服务器返回 BaseResult {code, msg, success, data} 的解析器</p>
 *
 * Used as `object : BaseResponseParser<T>() {}` (or a named subclass), so T is read from the
 * generic superclass. success = true gives data (which may be null); success = false throws
 * ParseException(code, msg, response), whose message getMsg()/msg show.
 */
open class BaseResponseParser<T> protected constructor() : TypeParser<T>() {

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val result: BaseResult<T> = parseResult(response, types[0])
        @Suppress("UNCHECKED_CAST")
        return result.data as T
    }

    /**
     * Checks the HTTP status, reads the envelope with data of [dataType] and throws when the
     * server reports failure.
     */
    @Throws(IOException::class)
    protected fun <D> parseResult(response: Response, dataType: Type): BaseResult<D> {
        throwIfFatal(response)
        val type = TypeToken.getParameterized(BaseResult::class.java, dataType).type
        val result: BaseResult<D> = convert<BaseResult<D>>(response, type)
            ?: throw ParseException(response.code.toString(), NO_SERVER_MSG, response)
        if (!result.success) {
            throw ParseException(result.code, if (result.msg.isNullOrEmpty()) NO_SERVER_MSG else result.msg, response)
        }
        return result
    }
}
