/*
 * Shows car photo URLs in a grid, where an empty string marks a slot that has no photo yet. Only
 * filled slots show the delete icon.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import kotlinx.android.synthetic.main.item_car_photo.view.*

// CarPhotoAdapter 车辆照片
class CarPhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car_photo) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.itemView.apply {
            // An empty item shows the default image, and its delete icon is made invisible so it
            // keeps its space.
            if (item.isEmpty()) {
                iv_carphoto.setImageResource(R.mipmap.default_img)
                iv_del.visibility = View.INVISIBLE
            } else {
                // Glide loads the URL and shows the default image until loading finishes.
                Glide.with(context).applyDefaultRequestOptions(RequestOptions().placeholder(R.mipmap.default_img)).load(item).into(iv_carphoto)
                iv_del.visibility = View.VISIBLE
            }
        }
    }
}
