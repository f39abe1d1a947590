package com.ixterel.enterprises.mvp.model.entity

/**
 * 版本信息。appCode is the version name; imust "0" makes the update optional, anything else forced.
 */
data class VersionInfo(
    var id: String? = null,
    var appCode: String? = null,
    var appFileId: String? = null,
    var remark: String? = null, //更新内容
    var imust: String? = null //是否强制更新
)
