/*
 * Binds each RegisterInfo to a rounded item_in_queue card with the same status, code and labelled
 * fields as InCallAdapter, followed by the queue time. It differs in having two action buttons,
 * btn_reappear and btn_priority, and in showing queueTime instead of outerCallStart.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.widget.NullTextView
import com.ixterel.enterprises.mvp.model.entity.RegisterInfo
import com.ixterel.enterprises.mvp.ui.helper.SourceHelper

class InQueueAdapter : BaseQuickAdapter<RegisterInfo, BaseViewHolder>(R.layout.item_in_queue) {
    override fun convert(holder: BaseViewHolder, item: RegisterInfo) {
        with(holder.itemView){
            findViewById<QMUIRelativeLayout>(R.id.ll_root).radius=resources.getDimensionPixelSize(R.dimen.dp_10)
            // Both buttons get only pressed-state alpha feedback here, and convert sets up no
            // click handling for them.
            findViewById<QMUIRoundButton>(R.id.btn_reappear).setChangeAlphaWhenPress(true)
            findViewById<QMUIRoundButton>(R.id.btn_priority).setChangeAlphaWhenPress(true)
            // The label depends on SourceHelper.getReStatus, so a status value that helper does
            // not map shows whatever text it returns for that value.
            findViewById<TextView>(R.id.tv_status).text=SourceHelper.getReStatus(item.status)
            findViewById<TextView>(R.id.tv_reg_code).text=item.regCode
            findViewById<NullTextView>(R.id.tv_sjxm).text="司机姓名: ${item.driverName}"
            findViewById<TextView>(R.id.tv_phone).text="手机号码: ${item.mobile}"
            findViewById<TextView>(R.id.tv_cphm).text="车牌号码: ${item.plateNumber}"
            findViewById<TextView>(R.id.tv_wlmc).text="物料名称: ${item.define01}"
            findViewById<TextView>(R.id.tv_khmc).text="客户名称: ${item.define04}"
            findViewById<TextView>(R.id.tv_gys).text="供应商: ${item.define05}"
            findViewById<TextView>(R.id.tv_cys).text="承运商: ${item.carrName}"
            // queueTime is written unformatted into the template.
            findViewById<TextView>(R.id.tv_pdsj).text="排队时间: ${item.queueTime}"
        }
    }
}
