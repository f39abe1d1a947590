/*
 * Binds each SanoticeSub row to the adjust layout, showing its codes, name and original quantity,
 * and lets the user edit quaniltyAdjust in an EditText. Edits are written straight back into the
 * bound item, so the adapter's data list itself carries the adjusted values.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.SanoticeSub
import kotlinx.android.synthetic.main.view_item_adjust.view.*

// AdjustmentQuantityAdapter 调整数量
class AdjustmentQuantityAdapter :
    BaseQuickAdapter<SanoticeSub, BaseViewHolder>(R.layout.view_item_adjust) {

    private var type: String? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: SanoticeSub) {
        holder.itemView.apply {
            tv_ddbh.text = item.notoCode
            tv_wlbh.text = item.invCode
            tv_wlmc.text = item.invName
            tv_sl.text = "${item.quantity}"
            // Recycled views still hold the watcher of the item they showed before; it is removed
            // first so that setText below cannot write into that earlier item.
            if (et_sl.tag is TextWatcher) {
                et_sl.removeTextChangedListener(et_sl.tag as TextWatcher)
            }
            // Setting the text before attaching the new watcher keeps this bind from firing it.
            et_sl.setText("${item.quaniltyAdjust}")

            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    try {
                        // Text that does not parse, such as an empty field or a lone "-", is
                        // ignored, so the item keeps its last valid value.
                        item.quaniltyAdjust = s.toString().toDouble()
                    } catch (e: NumberFormatException) {

                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            }
            et_sl.addTextChangedListener(textWatcher)
            // The tag keeps this watcher so the next bind of this view can find and remove it.
            et_sl.tag = textWatcher
        }
    }

}
