package com.ixterel.enterprises.common.parser

import android.net.ParseException as AndroidParseException
import com.google.gson.JsonParseException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import org.json.JSONException
import rxhttp.wrapper.exception.ParseException

/**
 * 请求异常转为提示文字：解析器抛出的 ParseException 给出服务器的提示信息，
 * 网络异常给出与 BaseObserver 相同的文字。
 */
fun Throwable.getMsg(): String {
    val e = this
    return when (e) {
        is ParseException -> if (e.message.isNullOrEmpty()) NO_SERVER_MSG else e.message!!
        is JsonParseException, is JSONException, is AndroidParseException -> "解析错误"
        is SocketTimeoutException -> "连接超时"
        is SocketException -> "网络连接错误，请重试"
        is UnknownHostException, is UnknownServiceException -> "网络错误，请切换网络重试"
        is NumberFormatException -> "数字格式化异常"
        else -> "未知错误"
    }
}

/**
 * The same as [Throwable.getMsg], called as getMsg(throwable).
 */
@JvmName("getMsgOf")
fun getMsg(t: Throwable): String = t.getMsg()
