/*
 * Binds one child menu entry as an icon, a title and a right-hand add/remove marker. The marker's
 * visibility and its icon are both set by the adapter-wide isAddVisibility and isAdd flags, not by
 * each item. A tap on the row reports the row position through onItemClick only while
 * isAddVisibility is false. Both flags are public vars read during convert, so a change reaches
 * rows only when they are bound again.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.util.LogUtil
import com.ixterel.enterprises.common.util.click
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu

class DragChildsAdapter(layoutResId: Int, data: MutableList<AuthorityMenu>
                        , var isAddVisibility: Boolean     //是否是多选的
                        , var isAdd: Boolean               //是否可以添加
) : BaseQuickAdapter<AuthorityMenu, BaseViewHolder>(layoutResId,data) {
    /**
     * Must be assigned before the first row tap, since reading an unset lateinit throws.
     */
    lateinit var onItemClick:OnDragChildsClick
    override fun convert(holder: BaseViewHolder, item: AuthorityMenu) {
        holder.itemView.run {

            //按图标名映射本地mipmap资源，找不到时使用默认图标
            var image = 0
            try {
                // getIdentifier returns 0 when no mipmap has the appIcon name. That 0, or a failed
                // lookup, falls back to the default icon below.
                image = try {
                    context.resources.getIdentifier(
                        item.appIcon,
                        "mipmap",
                        MineApp.context.packageName
                    )
                } catch (ex: Exception) {
                    throw ex
                }

            } catch (ex: Exception) {
                LogUtil.e("wanglog", holder.absoluteAdapterPosition.toString())
            }
            if(image == 0){
                image = R.mipmap.access_menu_huayandanbulu
            }
            findViewById<ImageView>(R.id.image)
                .setImageResource(image!!)
            findViewById<TextView>(R.id.tv).text = item.title
            findViewById<ImageView>(R.id.imageRight).run {
                visibility = if (isAddVisibility) View.VISIBLE else View.GONE
                setImageResource(
                    if (isAdd) R.drawable.ic_baseline_add_24
                    else R.drawable.ic_baseline_remove_24

                )
            }
            rootView.click {
                if(!isAddVisibility){
                    onItemClick.childViewClick(holder.position)
                }

            }
        }
    }


    interface OnDragChildsClick{
        fun imageRightClick(position: Int)
        fun childViewClick(position: Int)
    }
}
