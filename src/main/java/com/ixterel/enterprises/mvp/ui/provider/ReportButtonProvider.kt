/*
 * Binds a report-detail field shown as a selection row. The title and the hint come from
 * fieldName, and the content shows defaultValue. The view type is Constant.REPORT_TYPE_BUTTON.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

/**
 * @Description 报表详情按钮
 */
class ReportButtonProvider : BaseItemProvider<FormSub>() {

    override val itemViewType: Int
        get() = Constant.REPORT_TYPE_BUTTON

    override val layoutId: Int
        get() = R.layout.item_report_button

    override fun convert(helper: BaseViewHolder, item: FormSub) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = item.fieldName
        itemView.findViewById<TextView>(R.id.tv_content).hint = "请选择${item.fieldName}"
        // Unlike the query button row, no value is mapped to empty here, so a stored "false" is
        // shown as text.
        itemView.findViewById<TextView>(R.id.tv_content).text = item.defaultValue
    }
}
