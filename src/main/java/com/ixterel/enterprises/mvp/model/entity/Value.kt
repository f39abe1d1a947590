package com.ixterel.enterprises.mvp.model.entity

/**
 * 下拉搜索的一项：title is shown (the popup lists it as a non-null String), code is submitted.
 */
data class Value(
    var title: String = "",
    var code: String? = null
)
