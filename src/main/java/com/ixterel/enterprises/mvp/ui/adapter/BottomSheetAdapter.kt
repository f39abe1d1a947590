/*
 * Lists ResSub resources in rounded cards, each with one label and value row per child field that
 * is shown and not hidden. The FormSub given at construction decides whether a checkbox appears.
 * Rows are inflated on the first bind of a view and reused on later binds.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.ResSub
import kotlinx.android.synthetic.main.item_bottom_sheet.view.*
import kotlinx.android.synthetic.main.item_bottom_sheet_view.view.*

// BottomSheetAdapter 资源选择
class BottomSheetAdapter(private var formSub: FormSub) :
    BaseQuickAdapter<ResSub, BaseViewHolder>(R.layout.item_bottom_sheet) {

    override fun convert(
        holder: BaseViewHolder,
        item: ResSub
    ) {
        holder.itemView.apply {
            rl_root.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
            // Only the multi-select submit type shows the checkbox, which reflects the item's
            // isChoice flag.
            if (formSub.formSubmitType == "RESOURCE_CONTROLS_MORE") {
                cb_choice.visibility = View.VISIBLE
                cb_choice.isChecked = item.isChoice
            } else {
                cb_choice.visibility = View.GONE
            }
            // An empty container means this view has not been filled yet, so one row is built for
            // each child with ishow true and ihidden false.
            if (ll_add_view.childCount == 0) {
                for (value in item.childList) {
                    if (value.ishow && !value.ihidden) {
                        // The row is inflated without a parent and then appended to the container
                        // by addView.
                        LayoutInflater.from(context).inflate(R.layout.item_bottom_sheet_view, null, false).apply {
                            tv_title.text = "${value.fieldExplain}: "
                            tv_content.text = value.defaultValue
                            holder.itemView.ll_add_view.addView(this)
                        }
                    }
                }
            } else {
                // 复用已添加的子布局，只更新显示内容
                var index = 0
                // Rows are matched to fields by position, and index counts only fields that pass
                // the same filter as the first pass. For example, if the second child is hidden,
                // the third child writes into row 1.
                for (value in item.childList) {
                    if (value.ishow && !value.ihidden) {
                        val layout = ll_add_view.getChildAt(index)
                        layout.tv_title.text = "${value.fieldExplain}: "
                        layout.tv_content.text = value.defaultValue
                        index++
                    }
                }
            }
        }
    }
}
