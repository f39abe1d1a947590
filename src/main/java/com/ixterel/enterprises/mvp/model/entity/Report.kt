package com.ixterel.enterprises.mvp.model.entity

/**
 * 报表信息
 */
data class Report(
    var width: String? = null //报表宽度
)
