/*
 * Binds Contract records into rounded cards, copying eleven fields into eleven text views with no
 * formatting or conversion.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Contract
import kotlinx.android.synthetic.main.item_sales_contract.view.*

class SalesContractAdapter : BaseQuickAdapter<Contract, BaseViewHolder>(R.layout.item_sales_contract) {

    // The corner radius is reapplied on every bind, using the dp_10 dimension converted to pixels.
    override fun convert(holder: BaseViewHolder, item: Contract) {
        holder.run {
            itemView.findViewById<QMUILinearLayout>(R.id.ll_root).setRadius(
                    itemView.resources.getDimensionPixelSize(
                            R.dimen.dp_10
                    )
            )

            // Each field is assigned as is. The tv_textN views are filled in the order the
            // assignments below are written.
            itemView.tv_text1.text = item.VBELN
            itemView.tv_text2.text = item.POSNR
            itemView.tv_text3.text = item.BSTKD
            itemView.tv_text4.text = item.KUNNR
            itemView.tv_text5.text = item.NAME1
            itemView.tv_text6.text = item.MATNR
            itemView.tv_text7.text = item.ARKTX
            itemView.tv_text8.text = item.ZHTSL
            itemView.tv_text9.text = item.ZDDSL
            itemView.tv_text10.text = item.ZFHSL
            itemView.tv_text11.text = item.ZWFHWL
        }
    }

}
