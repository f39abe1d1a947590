/*
 * Binds to-do rows. It builds one sentence from business name, code and info, then colours the
 * code inside it. Customer and material lines get fixed label prefixes.
 */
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
import kotlinx.android.synthetic.main.item_home_warning.view.*

/**
 * 待办事项适配器
 */
class WarningAdapter : BaseQuickAdapter<HomeNodes, BaseViewHolder>(R.layout.item_home_warning, null) {
    override fun convert(holder: BaseViewHolder, item: HomeNodes) {
        holder.itemView.apply {
            // With busiName "Receipt", code "A12" and info "pending", content is
            // "ReceiptA12pending". The highlighted span then runs from index 7 to 10.
            val content = "${item.busiName}${item.code}${item.info}"
            // Code must be non-null here, since the !! throws on null.
            highlightKeyword(tv_warning_content,item.code!!,content)
            tv_warning_company.text = "客户：" +  item.comName
            tv_warning_material.text = "物料：" + item.invName
        }
    }


    /**
     * 对字符串进行截取,并变色
     * [textView] 文本控件
     * [keyword] 需要变色的子串
     * [string] 完整的字符串
     */
    private fun highlightKeyword(textView: TextView, keyword:String, string:String){
        // The plain text is set first, so a keyword that is absent, or empty (end index 0), still
        // replaces what a recycled row showed.
        textView.text = string
        if (!string.contains(keyword)){
            return
        }
        // Only the first occurrence of the keyword is coloured, even if it appears again later.
        val startIndex = string.indexOf(keyword)
        val endIndex = startIndex + keyword.length
        // An empty keyword gives start 0 and end 0, so no span is added.
        if (endIndex != 0 && startIndex != -1){
            val ss = SpannableStringBuilder().apply {
                append(string)
                // The colour is a fixed hex value. EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either edge uncoloured.
                setSpan(ForegroundColorSpan(Color.parseColor("#4172E1")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.text = ss
        }
    }

}
