package com.ixterel.enterprises.mvp.model.entity

/**
 * Success defaults to false, so a missing flag reads as failure.
 */
data class BaseResult<T>(
    var code: String? = null,
    var msg: String? = null,
    var success: Boolean = false,
    var data: T? = null
)
