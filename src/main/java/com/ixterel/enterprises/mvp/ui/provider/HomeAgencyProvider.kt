/*
 * Binds a to-do entry on the home screen. It joins the node's business name, code and info into
 * one string and shows it with the code colored blue.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.HomeNodes

//@description： 待办展示
class HomeAgencyProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.HOME_AGENCY
    override val layoutId: Int
        get() = R.layout.item_home_agency
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        //设置Item内部控件的内容
        val view=helper.itemView
        (item as HomeNodes).apply {
            // Example: busiName "Order", code "A12" and info " waiting" give "OrderA12 waiting".
            // code must be non-null for the call below.
            val result = StringBuilder().append(busiName).append(code).append(info).toString()
            view.findViewById<TextView>(R.id.tv_agency_content).highlightKeyword(code!!,result)
        }
    }

    //将文本中第一次出现的关键字标为蓝色
    private fun TextView.highlightKeyword(str:String, string: String) {
        // Plain text is set first so the view shows the full string even when no span is applied.
        this.text = string
        if (!string.contains(str))
            return
        // With the example above, firstPosition 5 and lastPosition 8 make the span cover exactly
        // "A12". SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        val  firstPosition = string.indexOf(str)
        val  lastPosition = firstPosition + str.length
        // lastPosition is 0 only for an empty keyword found at index 0; the plain text then stays.
        if (lastPosition==0|| firstPosition==-1)
            return
        val  style = SpannableStringBuilder()
        style.append(string)
        style.setSpan(
            ForegroundColorSpan(Color.parseColor("#4172E1")),
            firstPosition,
            lastPosition,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this.text = style
    }
}
