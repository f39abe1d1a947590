/*
 * Single-layout RecyclerView adapter: subclasses give one layout id and bind each item, while the
 * base class owns the backing list, inflates rows, routes row clicks to the item listener and
 * sends the matching notify call whenever the list is replaced, appended, trimmed or cleared.
 */
package com.ixterel.enterprises.common.base.rv

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class RvBaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * setDataList stores the caller's list object itself, so changes made to that list outside the
     * adapter are not shown until a notify call.
     */
    private var dataList: MutableList<T> = mutableListOf()
    /**
     * Read-only access to the child listener, which is null until setOnChildClickListener is
     * called.
     */
    val childClickListener: OnChildClickListener?
        get() = mChildClickListener
    private var mChildClickListener: OnChildClickListener? = null
    private var mItemClickListener: OnItemClickListener? = null

    abstract fun getItemLayoutId(): Int
    abstract fun bindViewHolder(holder: BaseViewHolder, itemData: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(getItemLayoutId(), parent, false)
        return BaseViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        //设置Item的点击事件监听器
        holder.itemView.setOnClickListener { view ->
            val pos = holder.layoutPosition
            // The position is read from the holder at click time rather than captured at bind
            // time, so it stays current after inserts and removals; nothing happens when no item
            // listener is set.
            mItemClickListener?.onItemClick(holder, view, pos)
        }

        bindViewHolder(holder, dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size

    }

    fun getDataList(): MutableList<T> {
        return dataList
    }


    /**
     * list首次赋值
     */
    fun setDataList(dataList: MutableList<T>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    /**
     * 添加列表
     */
    fun addDataList(list: List<T>?) {
        addDataList(list, true)
    }

    /**
     *  list追加赋值
     */
    fun addDataList(list: List<T>?, isRefresh: Boolean) {
        // A null list is ignored: the content stays as it is and no notify call is made.
        if (list == null) {
            return
        }

        // A refresh replaces the content and redraws everything; otherwise the items are appended
        // and only the inserted range is announced.
        if (isRefresh) {
            dataList.clear()
        }
        dataList.addAll(list)
        if (isRefresh) {
            notifyDataSetChanged()
        } else {
            // The new items sit at the end, so the start is the new size minus the added count;
            // e.g. 10 existing plus 5 added gives start 15 - 5 = 10 and count 5.
            notifyItemRangeInserted(dataList.size - list.size, list.size)
        }
    }

    /**
     * 移除某个Item
     */
    fun removeItem(position: Int) {
        dataList.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift down by one, so their bound positions are refreshed;
        // e.g. removing index 2 from 6 items leaves 5 and rebinds 5 - 2 = 3 rows from index 2.
        notifyItemRangeChanged(position, dataList.size - position)
    }

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    /**
     * 设置内部子View的点击事件监听器
     */
    fun setOnChildClickListener(onChildClickListener: OnChildClickListener) {
        this.mChildClickListener = onChildClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mItemClickListener = onItemClickListener
    }

}
