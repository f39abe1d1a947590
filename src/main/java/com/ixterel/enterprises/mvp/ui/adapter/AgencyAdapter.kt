package com.ixterel.enterprises.mvp.ui.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.HomeNodes
import kotlinx.android.synthetic.main.view_item_agency.view.*

// AgencyAdapter 待办
class AgencyAdapter : BaseQuickAdapter<HomeNodes, BaseViewHolder>(R.layout.view_item_agency) {

    override fun convert(holder: BaseViewHolder, item: HomeNodes) {
        holder.itemView.apply {
            // code is part of the built text, so it is always found. A null code throws here.
            highlightKeyword(tv_agency_content, item.code!!,"${item.busiName}${item.code}${item.info}")
        }
    }

    /**
     * string 进行截取 改变内容
     */
    private fun highlightKeyword(textView: TextView, needChange: String, resource: String) {
        var start: Int   //开始位置
        var end: Int     //结束位置

        // With no match the TextView keeps this plain text.
        textView.text = resource
        if (!resource.contains(needChange)) {
            return
        }
        //开始位置
        // 获取到该字符串所在的位置
        start = resource.indexOf(needChange)
        // indexOf marks only the first match, which can fall inside busiName. Example: "AB12C"
        // with "12" gives start 2 and end 4.
        end = start + needChange.length
        // An empty code gives start 0 and end 0, so no span is applied and the plain text stays.
        if (end != 0 && start != -1) {
            //设置颜色
            val spannable = SpannableStringBuilder()
            spannable.append(resource)

            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#4172E1")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView.text = spannable
        }
    }
}
