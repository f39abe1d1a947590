/*
 * Shows each top-level menu group as a title over a nested four-column grid of its children, and
 * builds that grid fresh on every bind. Each bind creates a DragchildAdapter and fills it with the
 * group's children, together with a page type read from the group's buttonUrls JSON. It wires the
 * child adapter's callbacks back to this adapter's OnParentClick listener, turning a child
 * position into the parent position and the child AuthorityMenu itself. setItemClick must run
 * before any child callback fires, since itemClick is lateinit.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu

class DragAdapter : BaseQuickAdapter<AuthorityMenu, BaseViewHolder>(R.layout.view_item_drag) {
    private lateinit var itemClick: OnParentClick
    fun setItemClick(itemClick: OnParentClick) { this.itemClick = itemClick }
    override fun convert(holder: BaseViewHolder, item: AuthorityMenu) {
        holder.itemView.run {
            findViewById<TextView>(R.id.title).text = item.title
            // The cast needs children to be non-null; a null children list makes it throw.
            val list = item.children as MutableList<AuthorityMenu>
            val layoutManager = GridLayoutManager(context, 4)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
                override fun getSpanSize(position: Int): Int {
                    // Heading entries (iTitle) fill the whole row, and the others take one of four
                    // columns. So [heading, a, b, c, d, e] lays out as the heading, then a–d, then
                    // e alone.
                    return if (list[position].iTitle) 4 else 1
                }
            }
            findViewById<RecyclerView>(R.id.childRecyclerView).layoutManager = layoutManager
            val dragchildAdapter = DragchildAdapter()
            findViewById<RecyclerView>(R.id.childRecyclerView).adapter = dragchildAdapter
            dragchildAdapter.data.forEach {
                it.isAddVisibility = item.isAddVisibility//子：是否是多选的（是否是添加）
                it.isAdd = item.isAdd//子：是否是可以添加的
            }
            if (item.buttonUrls.isNullOrEmpty()) {
                dragchildAdapter.setList(null, list)
            } else {
                // buttonUrls holds a JSON object of string pairs. Only its "type" value is passed
                // on, and a missing key gives null.
                val buttonUrlMap = Gson().fromJson<HashMap<String, String>>(
                        item.buttonUrls,
                        object : TypeToken<HashMap<String, String>>() {}.type
                )
                dragchildAdapter.setList(buttonUrlMap["type"], list)
            }
            dragchildAdapter.onItemClick = object : DragchildAdapter.OnDragChildClick{
                override fun imageRightClick(position: Int) {
                    itemClick.itemIsAdd(holder.position,position, dragchildAdapter, item.children!![position])

                }

                override fun childViewClick(position: Int,type:String) {
                    itemClick.childViewClick(item.children!![position],type)
                }

            }
        }
    }

    interface OnParentClick {
        fun itemIsAdd(parentPosition: Int, childPosition: Int,  dragChildAdapter: DragchildAdapter,childData: AuthorityMenu)
        fun childViewClick(childData: AuthorityMenu,type:String)
    }
}
