/*
 * Binds a home section header. It shows the Home item's title, shows the more link only when
 * morelist is exactly true, and shows a no-data placeholder when the section's node list is null
 * or empty.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.Home

//@description： 首页Header展示
class HomeHeaderProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.HOME_HEADER
    override val layoutId: Int
        get() = R.layout.item_home_header
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        //设置Item内部控件的内容
        val view=helper.itemView
        (item as Home).apply {
            view.findViewById<TextView>(R.id.tv_home_header).text=title
            // morelist is compared with == true, so any other value, including null, hides the
            // link.
            if (morelist==true){
                view.findViewById<TextView>(R.id.tv_header_more).visibility=View.VISIBLE
            }else{
                view.findViewById<TextView>(R.id.tv_header_more).visibility=View.GONE
            }
            // Both states set visibility explicitly so a recycled header does not keep the
            // placeholder state of a previous section.
            if (homeNodes.isNullOrEmpty()){
                view.findViewById<LinearLayout>(R.id.ll_no_data).visibility=View.VISIBLE
            }else{
                view.findViewById<LinearLayout>(R.id.ll_no_data).visibility=View.GONE
            }
        }
    }
}
