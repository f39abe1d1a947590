/*
 * Binds each duplicate-weighing vehicle row, showing the plate number, material name and tare
 * weight straight from the Discharge item.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Discharge
import kotlinx.android.synthetic.main.item_supplement_car.view.*

/**
 * 重复计量车辆列表适配器
 */
class SupplementCarAdapter : BaseQuickAdapter<Discharge, BaseViewHolder>(R.layout.item_supplement_car, null){
    override fun convert(holder: BaseViewHolder, item: Discharge) {
        holder.itemView.apply {
            tv_clbh.text = item.plateNumber
            tv_wlmc.text = item.invName
            tv_pz.text = item.tareWeigh
        }
    }
}
