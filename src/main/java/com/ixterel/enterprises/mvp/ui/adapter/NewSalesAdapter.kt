/*
 * Binds each NewSale to a row showing plate number, invName and deWeigh01, with a checkbox
 * mirrored into the item's ischeck flag.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.NewSale
import com.ixterel.enterprises.mvp.ui.callback.OnCheckedChangeListener
import kotlinx.android.synthetic.main.item_newsales_list.view.*

class NewSalesAdapter : BaseQuickAdapter<NewSale, BaseViewHolder>(R.layout.item_newsales_list) {

    private var onCheckedChangeListener:OnCheckedChangeListener? = null

    override fun convert(holder: BaseViewHolder, item: NewSale) {
        holder.itemView.run {
            tv_platenumber.text = item.plateNumber
            tv_wlmc.text = item.invName
            tv_ppzsj.text = item.deWeigh01
            cb_choices.isChecked = item.ischeck
            // The click listener is replaced on every bind, so a recycled row updates only its
            // current item. When the click runs, the box has already toggled, so the callback and
            // ischeck both get the new state.
            cb_choices.setOnClickListener {
                onCheckedChangeListener?.onCheckedChanged(cb_choices.isChecked)
                item.ischeck = cb_choices.isChecked
            }
        }
    }

}
