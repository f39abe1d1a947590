package com.ixterel.enterprises.mvp.model.entity

/**
 * 可分配的工厂
 */
data class Factorys(
    var id: String? = null,
    var factoryName: String? = null
)
