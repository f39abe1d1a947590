package com.ixterel.enterprises.mvp.model.entity

/**
 * 下拉搜索的一项：title is shown, code is submitted.
 */
data class Value(
    var title: String? = null,
    var code: String? = null
)
