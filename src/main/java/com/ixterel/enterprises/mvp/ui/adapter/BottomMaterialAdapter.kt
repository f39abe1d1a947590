/*
 * Shows selectable materials in rounded cards, with the type given at construction choosing which
 * fields appear. Types 1, 2 and 4 show model, invCode and invName with the checkbox hidden; type 3
 * shows a checkbox and the defdoc code and name instead.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Material
import kotlinx.android.synthetic.main.item_bottom_material.view.*

// BottomMaterialAdapter 通用物料选择
class BottomMaterialAdapter(private val type: Int) :
    BaseQuickAdapter<Material, BaseViewHolder>(R.layout.item_bottom_material) {

    override fun convert(holder: BaseViewHolder, item: Material) {
        holder.itemView.apply {
            // The corner radius is set again on each bind, from a dimension resource.
            rl_root.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
            // Any other type matches no branch, so the row keeps whatever the layout or an earlier
            // bind left in it.
            when (type) {
                1, 2 -> {
                    cb_choice.visibility = View.GONE
                    ll_ggxh.visibility = View.VISIBLE
                    tv_ggxh.text = item.model
                    tv_code.text = item.invCode
                    tv_name.text = item.invName
                }
                3 -> {
                    cb_choice.visibility = View.VISIBLE
                    // Type 3 mirrors the item's isChoice flag, so a selection survives scrolling
                    // only if it is stored on the item.
                    cb_choice.isChecked = item.isChoice
                    ll_ggxh.visibility = View.GONE
                    tv_code.text = item.defdocCode
                    tv_name.text = item.defdocName
                }
                4 -> {
                    cb_choice.visibility = View.GONE
                    ll_ggxh.visibility = View.VISIBLE
                    tv_ggxh.text = item.model
                    tv_code.text = item.invCode
                    tv_name.text = item.invName
                }
            }
        }
    }
}
