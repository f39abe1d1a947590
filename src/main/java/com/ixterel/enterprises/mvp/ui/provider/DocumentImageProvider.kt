/*
 * Shows a read-only image field of a form. The title comes from the FormSub's explanation text and
 * the required marker is always hidden. The image is either the bundled default or is loaded with
 * Glide from a server path built from the stored base URL and the field's value.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

//@description：图片展示
class DocumentImageProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_IMAGE
    override val layoutId: Int
        get() = R.layout.item_document_image
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        val view=helper.itemView
        (item as FormSub).apply {
            //设置名称
            view.findViewById<TextView>(R.id.tv_required).visibility=View.GONE
            view.findViewById<TextView>(R.id.tv_title).text=fieldExplain
            if (!fontColor.isNullOrEmpty()){
                // fontColor must be a string that Color.parseColor accepts, such as "#333333"; any
                // other value makes the call throw IllegalArgumentException.
                view.findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(fontColor))
            }
            // A null or empty defaultValue shows the bundled image and makes no request; a request a
            // recycled view still has running is cleared first.
            if (defaultValue.isNullOrEmpty()){
                Glide.with(view.context).clear(view.findViewById<ImageView>(R.id.iv_carphoto))
                view.findViewById<ImageView>(R.id.iv_carphoto).setImageResource(R.mipmap.default_img)
            }else{
                // The URL joins three parts: the base URL saved under "sp_base_url" (empty when
                // unset), the fixed image path and defaultValue. A value of abc therefore requests
                // "<base>/api/sys-file-type/img/abc". The bundled image stands in while the
                // request runs.
                Glide.with(view.context)
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.default_img))
                    .load("${SpUtil.get("sp_base_url", "") as String}/api/sys-file-type/img/${defaultValue}")
                    .into(view.findViewById<ImageView>(R.id.iv_carphoto))
            }
        }
    }
}
