/*
 * Binds each MsgData to a view_item_message row, copying five fields directly into text views and
 * joining the group and organisation names into a single content line.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.MsgData

class MessageAdapter : BaseQuickAdapter<MsgData, BaseViewHolder>(R.layout.view_item_message) {

    override fun convert(holder: BaseViewHolder, item: MsgData) {
        with(holder.itemView){
            findViewById<TextView>(R.id.tv_fromname).text=item.msgTitle
            findViewById<TextView>(R.id.tv_type).text=item.msgType
            findViewById<TextView>(R.id.tv_fromtime).text=item.createDate
            findViewById<TextView>(R.id.tv_title).text=item.alert
            findViewById<TextView>(R.id.tv_extrasParam).text=item.extrasParam
            // The two names are joined with a double dash, so groupName A and orgName B show as
            // A--B.
            findViewById<TextView>(R.id.tv_content).text="${item.groupName}--${item.orgName}"
        }
    }

}
