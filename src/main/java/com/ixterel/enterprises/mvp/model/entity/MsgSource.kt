/*
 * Pairs a Limit value with a nullable list of MsgData records.
 */
package com.ixterel.enterprises.mvp.model.entity

data class MsgSource(
    var limit: Limit? = null,
    var list: List<MsgData>? = null
)
