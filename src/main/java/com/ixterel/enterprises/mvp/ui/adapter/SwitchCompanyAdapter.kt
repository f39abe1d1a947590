/*
 * Binds organization rows for switching company, rounding each row's corners and mirroring the
 * item's selected flag in its checkbox.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Company
import kotlinx.android.synthetic.main.item_switch_company.view.*

/**
 * 切换组织机构适配器
 */
class SwitchCompanyAdapter : BaseQuickAdapter<Company, BaseViewHolder>(R.layout.item_switch_company, null) {
    override fun convert(holder: BaseViewHolder, item: Company) {
        holder.itemView.apply {
            // The radius is the dp_10 dimension converted to whole pixels for the current screen
            // density.
            ll_root.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
            tv_company.text = item.orgName
            // The checkbox is set on every bind, so recycled rows never keep a stale check state.
            cb_choice.isChecked = item.selected
        }
    }
}
