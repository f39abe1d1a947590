/*
 * Lays out a query form whose rows are FormSub entries, choosing one of three providers per row.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.provider.QueryButtonProvider
import com.ixterel.enterprises.mvp.ui.provider.QueryEditTextProvider
import com.ixterel.enterprises.mvp.ui.provider.QueryPeriodProvider

class QueryAdapter:BaseProviderMultiAdapter<FormSub>() {

    init {
        addItemProvider(QueryEditTextProvider())
        addItemProvider(QueryButtonProvider())
        addItemProvider(QueryPeriodProvider())
    }

    override fun getItemType(data: List<FormSub>, position: Int): Int {
        // The type comes from detailsUrl, not formSubmitType, and each provider must report a
        // matching itemViewType. Any unlisted value, including null, falls to 1001.
        return when(data[position].detailsUrl){
            "TIME_RANGE_BOX","DATA_RANGE_BOX" -> 1003
            "SELECT","TIME_BOX_TIM","DATA_BOX","DATA_BOX_TIM","BOOLEAN" -> 1002
            else -> 1001
        }
    }

}
