/*
 * Pairs an optional Limit with an optional list of items.
 */
package com.ixterel.enterprises.mvp.model.entity

data class BaseList<T>(
    var limit: Limit? = null,
    var list: List<T>? = null
)
