package com.ixterel.enterprises.common.parser

import com.google.gson.JsonParser
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException

/** Text shown when the server gives no message, as in BaseObserver. */
internal const val NO_SERVER_MSG = "服务器返回错误，请联系管理员"

/**
 * A reply whose HTTP status is not 2xx is an error: throws ParseException(status, text, response).
 * The text is the server's envelope msg when the body carries one, else the status text
 * BaseObserver uses for the same status.
 */
internal fun throwIfFatal(response: Response) {
    if (response.isSuccessful) return
    val body = try {
        response.body?.string()
    } catch (e: Exception) {
        null
    }
    val code = response.code
    var msg: String? = null
    if (!body.isNullOrEmpty()) {
        msg = try {
            val json = JsonParser.parseString(body)
            if (json.isJsonObject && json.asJsonObject.get("msg")?.isJsonPrimitive == true) {
                json.asJsonObject.get("msg").asString
            } else null
        } catch (e: Exception) {
            null
        }
        if (code == 401 && body.contains("Invalid access token")) {
            msg = "登录信息失效，请重新登录"
        }
    }
    throw ParseException(code.toString(), if (msg.isNullOrEmpty()) httpStatusText(code) else msg, response)
}

internal fun httpStatusText(code: Int): String = when (code) {
    401 -> "未授权，请重新登录"
    403 -> "访问被拒绝"
    404 -> "请求错误，未找到该资源"
    405 -> "请求方法未允许"
    400 -> "错误请求"
    408 -> "请求超时"
    500 -> "服务器异常"
    501 -> "网络未实现"
    502 -> "网络错误"
    503 -> "服务不可用"
    504 -> "网络连接超时"
    505 -> "不支持该请求"
    else -> "连接错误"
}
