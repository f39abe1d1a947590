/*
 * Binds each CallCar to a list row, showing its plate number and material name.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.CallCar
import kotlinx.android.synthetic.main.item_callcar_list.view.*

// CallCarAdapter 呼车
class CallCarAdapter :
    BaseQuickAdapter<CallCar, BaseViewHolder>(R.layout.item_callcar_list) {
    override fun convert(holder: BaseViewHolder, item: CallCar) {
        holder.itemView.apply {
            // The plate number and material name are shown unchanged.
            tv_clbh.text = item.plateNumber
            tv_wlmc.text = item.invName
        }
    }
}
