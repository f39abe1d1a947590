/*
 * Drives a multi-type node list through four registered providers, with getItemType returning the
 * key that picks a provider for each node. A Home node maps to Constant.HOME_HEADER, and every
 * other node supplies its own type from HomeNodes.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.Home
import com.ixterel.enterprises.mvp.model.entity.HomeNodes
import com.ixterel.enterprises.mvp.ui.provider.HomeAgencyProvider
import com.ixterel.enterprises.mvp.ui.provider.HomeCommonFunctionsProvider
import com.ixterel.enterprises.mvp.ui.provider.HomeHeaderProvider
import com.ixterel.enterprises.mvp.ui.provider.HomeWarningProvider

class HomeAdapter : BaseNodeAdapter() {
    init {
        // Only the header provider is registered as full span, so in a grid it fills the whole row
        // while the other three providers use single cells.
        addFullSpanNodeProvider(HomeHeaderProvider())
        addNodeProvider(HomeCommonFunctionsProvider())
        addNodeProvider(HomeAgencyProvider())
        addNodeProvider(HomeWarningProvider())
    }

    /**
     * A node that is neither Home nor HomeNodes throws ClassCastException at the cast.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when(data[position]){
            is Home -> {
                Constant.HOME_HEADER
            }else -> {
                (data[position] as HomeNodes).type
            }
        }
    }
}
