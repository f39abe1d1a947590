/*
 * Binds each Discharge to a list row, showing the plate number, material name and tare weight.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Discharge
import kotlinx.android.synthetic.main.item_dis_car.view.*

class DisCarAdapter : BaseQuickAdapter<Discharge, BaseViewHolder>(R.layout.item_dis_car) {

    override fun convert(holder: BaseViewHolder, item: Discharge) {
        holder.itemView.apply {
            tv_clbh.text = item.plateNumber
            tv_wlmc.text = item.invName
            // The tare weight is shown exactly as the item holds it, with no formatting or unit.
            tv_pz.text = item.tareWeigh
        }
    }
}
