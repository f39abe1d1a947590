/*
 * Binds a home-screen warning node into its row. The row's main text joins busiName, code and
 * info, and the code part is drawn in a highlight color. The customer and material lines show
 * comName and invName after fixed labels. The node adapter picks this provider for items whose
 * view type equals Constant.HOME_WARNING, and it inflates item_home_warning for them.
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

class HomeWarningProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = Constant.HOME_WARNING

    override val layoutId: Int
        get() = R.layout.item_home_warning

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val itemView = helper.itemView
        val node = item as HomeNodes
        val content = node.busiName + node.code + node.info
        // For example, busiName "Order ", code "A12" and info " late" give content "Order A12
        // late", so "A12" is the part colored.
        highlightKeyword(itemView.findViewById(R.id.tv_warning_content), node.code!!, content)
        itemView.findViewById<TextView>(R.id.tv_warning_company).text = "客户：${node.comName}"
        itemView.findViewById<TextView>(R.id.tv_warning_material).text = "物料：${node.invName}"
    }

    /**
     * 截取文字中指定字符段改变指定字符段颜色
     *
     * @param textView
     * @param keyword
     * @param string
     */
    private fun highlightKeyword(textView: TextView, keyword: String, string: String) {
        // The plain text is set first, so it is what shows when no highlight is applied, and it
        // replaces whatever a recycled row held.
        textView.text = string
        if (!string.contains(keyword)) {
            return
        }
        // indexOf finds only the first match, so if the code also appears inside busiName, that
        // earlier copy is the one colored. In the example above, keyIndex is 6 and keyEnd is 9.
        val keyIndex = string.indexOf(keyword)
        val keyEnd = keyword.length + keyIndex
        // keyEnd is 0 only for an empty keyword, and then the plain text set above stays.
        if (keyEnd == 0 || keyIndex == -1) {
            return
        }
        val builder = SpannableStringBuilder()
        builder.append(string)
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the range is not
        // colored.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#4172E1")),
            keyIndex, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
    }
}
