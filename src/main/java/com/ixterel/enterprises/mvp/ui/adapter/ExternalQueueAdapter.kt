/*
 * Binds each QueueInfo to a rounded item_external_queue card that shows the queue name, a coloured
 * status label, the open period and three vehicle counts. The status is chosen in a fixed order:
 * the ienabled flag first, then whether a time period exists, then the period's capacity against
 * INDOOR. Every branch sets both the status text and its colour, and the period line is written in
 * both cases. A recycled holder therefore never keeps a label or colour from the item it showed
 * before.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.widget.NullTextView
import com.ixterel.enterprises.mvp.model.entity.QueueInfo

class ExternalQueueAdapter : BaseQuickAdapter<QueueInfo, BaseViewHolder>(R.layout.item_external_queue){
    override fun convert(holder: BaseViewHolder, item: QueueInfo) {
        with(holder.itemView){
            // The corner radius is read from a dimension resource and converted to whole pixels
            // before QMUIRelativeLayout applies it.
            findViewById<QMUIRelativeLayout>(R.id.ll_root).radius=resources.getDimensionPixelSize(R.dimen.dp_10)
            findViewById<QMUIRoundButton>(R.id.btn_detail).setChangeAlphaWhenPress(true)
            findViewById<TextView>(R.id.tv_queue_name).text=item.name
            // The enabled check comes first, so a disabled queue shows its closed label even when
            // it has a time period.
            if(item.ienabled){
                // An enabled queue with no time period has nothing to compare against, so it gets
                // the not-open label and the capacity test is skipped.
                if(item.time==null){
                    findViewById<TextView>(R.id.tv_status).text="未开放"
                    findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(context,R.color.color_FA3A3A))
                }else{
                    // Crowded once the indoor count reaches the period's capacity
                    if(item.time!!.capacity>item.INDOOR){
                        // With a capacity of 20, an INDOOR of 19 takes this branch, while an
                        // INDOOR of 20 or more falls through to the crowded branch.
                        findViewById<TextView>(R.id.tv_status).text="正常"
                        findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(context,R.color.color_37C218))
                    }else{
                        findViewById<TextView>(R.id.tv_status).text="拥挤"
                        findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(context,R.color.color_FF9400))
                    }
                }
            }else{
                findViewById<TextView>(R.id.tv_status).text="关闭"
                findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(context,R.color.color_555A5B))
            }
            // With no period, the prefix is still written so that the time range from a reused row
            // is cleared.
            if(item.time==null){
                findViewById<NullTextView>(R.id.tv_open_period).text="开放时段: "
            }else{
                findViewById<NullTextView>(R.id.tv_open_period).text="开放时段: ${item.time!!.beginTime}-${item.time!!.endTime}"
            }
            findViewById<TextView>(R.id.tv_queue_num).text="排队中: ${item.QUEUENUM}车"
            findViewById<TextView>(R.id.tv_call_num).text="叫号中: ${item.CALL}车"
            findViewById<TextView>(R.id.tv_internal_num).text="已入厂: ${item.INDOOR}车"
        }
    }
}
