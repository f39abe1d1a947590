/*
 * Fills a report-detail slot with a placeholder row. It uses view type Constant.REPORT_TYPE_EMPTY
 * and the item_empty_view layout.
 */
package com.ixterel.enterprises.mvp.ui.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

/**
 * @Description 空的ItemView占位
 */
class ReportEmptyProvider : BaseItemProvider<FormSub>() {

    override val itemViewType: Int
        get() = Constant.REPORT_TYPE_EMPTY

    override val layoutId: Int
        get() = R.layout.item_empty_view

    /**
     * Nothing is bound here, so every such row looks the same whatever FormSub it holds.
     */
    override fun convert(helper: BaseViewHolder, item: FormSub) {
    }
}
