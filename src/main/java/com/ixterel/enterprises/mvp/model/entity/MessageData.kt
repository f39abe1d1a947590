/*
 * Wraps one optional Limit, which is null by default.
 */
package com.ixterel.enterprises.mvp.model.entity

data class MessageData(
    var limit: Limit? = null
)
