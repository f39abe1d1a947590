/*
 * Binds a form node to a section header row. It casts the node to FormSub and shows or hides the
 * delete icon from one flag. A second flag either hides the title row and its companion view
 * together, or shows both and fills in the title text.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

//@description: 表单展示
class DocumentHeaderProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_HEADER
    override val layoutId: Int
        get() = R.layout.view_header_document
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        //设置Item内部控件的内容
        val view=helper.itemView
        (item as FormSub).apply {
            //是否隐藏删除按钮
            if (iHiddenDelete){
                // Both branches set visibility explicitly because a recycled row view keeps
                // whatever state its previous item left on it.
                view.findViewById<ImageView>(R.id.iv_delete).visibility=View.GONE
            }else{
                view.findViewById<ImageView>(R.id.iv_delete).visibility=View.VISIBLE
            }
            //整个header是否隐藏
            if (ihidden){
                view.findViewById<RelativeLayout>(R.id.rl_title).visibility=View.GONE
                view.findViewById<View>(R.id.view).visibility=View.GONE
            }else{
                view.findViewById<RelativeLayout>(R.id.rl_title).visibility=View.VISIBLE
                view.findViewById<View>(R.id.view).visibility=View.VISIBLE
                // The title text is written only in the visible branch, since a hidden header
                // shows nothing.
                view.findViewById<TextView>(R.id.tv_header).text=fieldExplain
            }
        }


    }
}
