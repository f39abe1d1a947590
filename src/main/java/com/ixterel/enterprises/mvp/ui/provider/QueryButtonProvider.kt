/*
 * Binds a query-form field shown as a selection row. The title comes from fieldExplain, a prompt
 * hint is chosen by fieldType, and the content shows defaultValue. The view type 1002 ties this
 * provider to FormSub items the adapter marks with that value.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.FormSub

/**
 * @Description 查询列表按钮
 */
class QueryButtonProvider : BaseItemProvider<FormSub>() {

    override val itemViewType: Int
        get() = 1002

    override val layoutId: Int
        get() = R.layout.item_query_button

    override fun convert(helper: BaseViewHolder, item: FormSub) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = item.fieldExplain
        // Only BOOLEAN and ENUM fields get a hint here. Other types keep the hint from the layout,
        // or one left by an earlier bind of a recycled row.
        if (item.fieldType.equals("BOOLEAN")) {
            itemView.findViewById<TextView>(R.id.tv_content).hint = "请选择是否${item.fieldExplain}"
        } else if (item.fieldType.equals("ENUM")) {
            itemView.findViewById<TextView>(R.id.tv_content).hint = "请选择${item.fieldExplain}"
        }
        // A stored "false" is shown as empty text, so the hint shows instead. Any other value,
        // "true" included, is shown as it is.
        if (item.defaultValue.equals("false")) {
            itemView.findViewById<TextView>(R.id.tv_content).text = ""
        } else {
            itemView.findViewById<TextView>(R.id.tv_content).text = item.defaultValue
        }
    }
}
