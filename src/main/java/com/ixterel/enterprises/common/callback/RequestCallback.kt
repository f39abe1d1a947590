package com.ixterel.enterprises.common.callback

interface RequestCallback<T> {
    fun success(t: T)
    fun fail(msg: String)
}
