package com.ixterel.enterprises.common.parser

/**
 * 请求异常的提示文字，同 [getMsg]
 */
val Throwable.msg: String
    get() = getMsg()
