/*
 * Shows each top-level menu group as a title over a child list that DragChildTemplate builds on
 * the group's RecyclerView, with multi-select turned off at both levels. Each bind records the
 * child DragChildsAdapter in childAdapterList under the group's position. It also routes the child
 * adapter's callbacks to this adapter's OnParentClick listener, which must be set before any tap.
 * On the home screen the group heading is hidden.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.view_model.DragChildTemplate

class DragsAdapter(
    layoutResId: Int, //父布局id
    data: MutableList<AuthorityMenu>?, //父数据菜单数据
    var isHome: Boolean      //父：是否是首页
) : BaseQuickAdapter<AuthorityMenu, BaseViewHolder>(layoutResId, data) {
    lateinit var itemClick: OnParentClick
    /**
     * Only the initial capacity comes from the data size. The list starts empty and grows as
     * groups bind, and a null data list throws here.
     */
    var childAdapterList = ArrayList<DragChildsAdapter>(data!!.size)
    override fun convert(holder: BaseViewHolder, item: AuthorityMenu) {
        holder.itemView.run {
            findViewById<TextView>(R.id.title).text = item.title
            //子
            val template = DragChildTemplate(
                item.children!!,//子：数据菜单
                false,              //父：是否是多选的(是否展示添加按钮)
                false,              //子：是否是多选的(是否展示添加按钮)
                isHome              //子：是否是首页的
            )
            template.template(context, findViewById<RecyclerView>(R.id.childsRecyclerView))
            // The cast assumes the template installed a DragChildsAdapter; any other adapter type
            // throws ClassCastException.
            val dragChildAdapter = template.adapter as DragChildsAdapter
            // Keeps this bind's child adapter at its group's position so callers can reach it later;
            // a rebind replaces the one kept before.
            val at = holder.position
            if (at < childAdapterList.size) childAdapterList[at] = dragChildAdapter else childAdapterList.add(dragChildAdapter)
            if (isHome) {
                findViewById<Group>(R.id.headGroup).visibility = View.GONE
            }
            dragChildAdapter.onItemClick = object : DragChildsAdapter.OnDragChildsClick {
                override fun imageRightClick(position: Int) {
                    // isAdd is true for every group except the one at position 0. For example, a
                    // tap in the group at position 2 reports true, 2 and the child index.
                    itemClick.itemIsAdd(
                        holder.position != 0,
                        holder.position, position,
                        dragChildAdapter, item.children!![position]
                    )
                }

                override fun childViewClick(position: Int) {
                    itemClick.childViewClick(item.children!![position])
                }
            }

        }
    }


    interface OnParentClick {
        fun itemIsAdd(
            isAdd: Boolean,//父item位置是否不为0
            parentPosition: Int, //父item位置
            childPosition: Int, //子item位置
            dragChildsAdapter: DragChildsAdapter, //子Adapter
            childData: AuthorityMenu //子Data
        )

        fun childViewClick(childData: AuthorityMenu)
    }
}
