/*
 * Shows a date-range row in a query form. defaultValue holds the start and end joined by a comma,
 * and the two parts fill two TextViews. For DATA_RANGE_BOX and TIME_RANGE_BOX fields, a value
 * whose length is not 39 is first passed through TemplateHelper.dateConversions. The result is
 * written back to item.defaultValue, so later binds read the converted value.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper

/**
 * @Description 查询列表时间段
 */
class QueryPeriodProvider : BaseItemProvider<FormSub>() {

    override val itemViewType: Int
        get() = 1003

    override val layoutId: Int
        get() = R.layout.item_query_period

    override fun convert(helper: BaseViewHolder, item: FormSub) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = item.fieldExplain
        val defaultValue = item.defaultValue
        // Both dates are cleared first, so a recycled row shows no dates of the item it showed before.
        itemView.findViewById<TextView>(R.id.tv_start_date).text = ""
        itemView.findViewById<TextView>(R.id.tv_end_date).text = ""
        if (!defaultValue.isNullOrEmpty()) {
            // 时间默认值字符串装换
            if (item.detailsUrl == "DATA_RANGE_BOX" || item.detailsUrl == "TIME_RANGE_BOX") {
                if (item.defaultValue!!.length != 39) {
                    // Because of the write-back, a value whose converted length is 39 is not
                    // converted again on later binds.
                    item.defaultValue = TemplateHelper.dateConversions(item.defaultValue)
                }
            }
            // "a,b" gives start "a" and end "b". A value with no comma gives one part, so the end
            // date stays empty from the clearing above.
            val dateStr = item.defaultValue!!.split(",")
            itemView.findViewById<TextView>(R.id.tv_start_date).text = dateStr[0]
            if (dateStr.size>1) {
                itemView.findViewById<TextView>(R.id.tv_end_date).text = dateStr[1]
            }
        }
    }
}
