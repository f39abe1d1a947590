/*
 * Shows each photo string as an image in a row with a delete icon; an empty string stands for a
 * slot that has no photo.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import kotlinx.android.synthetic.main.item_photo_info.view.*

class PhotoinfoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_info) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.itemView.run {
            // INVISIBLE rather than GONE keeps the delete icon's space, so empty and filled cells
            // share one layout.
            if (item.isEmpty()){
                iv_carphoto.setImageResource(R.mipmap.default_img)
                iv_del.visibility = View.INVISIBLE
            }else{
                //使用base64方式加载图片
                Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.default_img))
                    .load(Base64.decode(item,Base64.DEFAULT))
                    .into(iv_carphoto)
                iv_del.visibility = View.VISIBLE
            }
        }
    }

}
