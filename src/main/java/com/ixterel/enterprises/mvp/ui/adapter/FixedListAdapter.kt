/*
 * Binds each Fixed entry to an item_fixed_list row by copying plateNumber, invName and tareWeigh
 * unchanged into three text views.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Fixed

/**
 * Each of tv_clbh, tv_wlmc and tv_pz must exist in item_fixed_list, because a missing id makes the
 * text assignment throw.
 */
class FixedListAdapter : BaseQuickAdapter<Fixed, BaseViewHolder>(R.layout.item_fixed_list) {
    override fun convert(holder: BaseViewHolder, item: Fixed) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_clbh).text=item.plateNumber
            findViewById<TextView>(R.id.tv_wlmc).text=item.invName
            findViewById<TextView>(R.id.tv_pz).text=item.tareWeigh
        }
    }
}
