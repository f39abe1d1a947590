/*
 * Describes one row type in a multi-type list: a subclass says which items it accepts, gives a
 * layout id and binds the data, while onCreateViewHolder inflates that layout into a
 * BaseViewHolder.
 */
package com.ixterel.enterprises.common.base.rv

import android.view.LayoutInflater
import android.view.ViewGroup

abstract class BaseItemView<T> {

    /**
     * 是否用于当前的数据
     *
     * @param item
     * @param position
     * @return
     */
    abstract fun isForViewType(item: T, position: Int): Boolean

    /**
     * 获取布局id
     * @return
     */
    abstract fun getItemLayoutId(): Int

    /**
     * 创建ViewHolder
     */
    fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder {
        // attachToRoot is false so the parent's layout params apply, but RecyclerView, not the
        // inflater, adds the row to the parent.
        val itemView = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseViewHolder(itemView)
    }

    /**
     * 绑定ViewHolder
     */
    abstract fun bindViewHolder(holder: BaseViewHolder, itemData: T, position: Int)
}
