/*
 * Shows a date-range row in a report detail, titled from fieldName. A comma-joined defaultValue is
 * split into start and end TextViews. Unlike the query version, the stored value is shown as it
 * is, with no date conversion.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

/**
 * @Description 报表详情时间段
 */
class ReportPeriodProvider : BaseItemProvider<FormSub>() {

    override val itemViewType: Int
        get() = Constant.REPORT_TYPE_PERIOD

    override val layoutId: Int
        get() = R.layout.item_report_period

    override fun convert(helper: BaseViewHolder, item: FormSub) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = item.fieldName
        val defaultValue = item.defaultValue
        // Both dates are cleared first, so a recycled row shows no dates of the item it showed before.
        itemView.findViewById<TextView>(R.id.tv_start_date).text = ""
        itemView.findViewById<TextView>(R.id.tv_end_date).text = ""
        if (!defaultValue.isNullOrEmpty()) {
            // "a,b" fills both dates. A value without a comma fills only the start, and the end
            // stays cleared.
            val dateStr = item.defaultValue!!.split(",")
            itemView.findViewById<TextView>(R.id.tv_start_date).text = dateStr[0]
            if (dateStr.size>1) {
                itemView.findViewById<TextView>(R.id.tv_end_date).text = dateStr[1]
            }
        }
    }
}
