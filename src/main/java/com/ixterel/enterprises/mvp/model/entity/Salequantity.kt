package com.ixterel.enterprises.mvp.model.entity

/**
 * 调整数量的数据：the header and rows of an allocation (al), sales (sa) or purchase (pu) notice.
 * Only the pair that matches the menu is filled.
 */
data class Salequantity(
    var al_notice: Sanotice? = null,
    var al_notice_sub: MutableList<SanoticeSub>? = null,
    var sa_notice: Sanotice? = null,
    var sa_notice_sub: MutableList<SanoticeSub>? = null,
    var pu_notice: Sanotice? = null,
    var pu_notice_sub: MutableList<SanoticeSub>? = null
)
