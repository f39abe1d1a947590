/*
 * Shows each Monitor as a single-line item_monitor_list row whose title is its name.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Monitor

class MonitorAdapter : BaseQuickAdapter<Monitor, BaseViewHolder>(R.layout.item_monitor_list) {
    override fun convert(holder: BaseViewHolder, item: Monitor) {
        holder.itemView.findViewById<TextView>(R.id.title).text=item.name
    }
}
