/*
 * Binds a sectioned list of AuthorityMenu entries, where header entries show only a title and
 * normal entries show an icon and a title. The header layout goes to the super constructor and the
 * normal layout is set in init, and the section adapter picks convertHeader or convert for each
 * entry.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.util.LogUtil
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import kotlinx.android.synthetic.main.item_authority_menu.view.*
import kotlinx.android.synthetic.main.view_header_authority.view.*

// AuthorityMenuAdapter 授权菜单
class AuthorityMenuAdapter : BaseSectionQuickAdapter<AuthorityMenu, BaseViewHolder>(
    R.layout.view_header_authority
) {

    init {
        setNormalLayout(R.layout.item_authority_menu)
    }

    override fun convert(holder: BaseViewHolder, item: AuthorityMenu) {
        holder.itemView.apply {
            // 获取mipmap资源图片ID(如果找不到，会返回0)
            val identifier = try {
                // The icon is looked up by the name in appIcon among the app's mipmap resources;
                // an unknown name yields 0.
                context.resources.getIdentifier(
                    item.appIcon, "mipmap",
                    MineApp.context.packageName
                )
            } catch (e: Exception) {
                // On an exception the row position is logged and the lookup is treated as not
                // found.
                LogUtil.e("wanglog", "${holder.absoluteAdapterPosition}")
                0
            }
            // Zero from either path falls back to a fixed icon, so every row shows an image.
            val resId = if (identifier == 0) R.mipmap.access_menu_huayandanbulu else identifier
            iv_img.setImageResource(resId)
            tv_name.text = item.title
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: AuthorityMenu) {
        helper.itemView.apply {
            tv_header.text = item.title
        }
    }
}
