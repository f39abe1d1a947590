/*
 * Binds a read-only text row of a form and, for fields with a calculate list, announces changes so
 * a recalculation can run. The value is shown as 是 or 否 for the strings "true" and "false", and as
 * itself otherwise. When the item has a calculate list, a watcher on the content view debounces
 * changes through a shared Handler. Each change records the row's adapter position in a
 * provider-wide field and restarts a 500 ms delay, after which an EventBus event carrying that
 * position is posted.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub

import org.greenrobot.eventbus.EventBus

//@description： 单行文本框的展示
class DocumentTextProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_TEXT
    override val layoutId: Int
        get() = R.layout.item_document_button
    /**
     * Shared by every row this provider binds; it holds the position of the row whose text changed
     * most recently, which is what the delayed event reports.
     */
    private var position = 0
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        //设置Item内部控件的内容
        val view=helper.itemView
        (item as FormSub).apply {
            view.findViewById<TextView>(R.id.tv_required).visibility=View.GONE
            //设置名称
            view.findViewById<TextView>(R.id.tv_title).text=fieldExplain
            //设置字体颜色
            if (!fontColor.isNullOrEmpty()){
                view.findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(fontColor))
                view.findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor(fontColor))
            }else{
                view.findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
                view.findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
            }
            //设置字体大小
            if (!fontSize.isNullOrEmpty()){
                view.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize!!.toFloat())
                view.findViewById<TextView>(R.id.tv_content).setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize!!.toFloat())
            }else{
                view.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
                view.findViewById<TextView>(R.id.tv_content).setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
            }
            // The old watcher is removed on every bind, even when this item adds none. A recycled
            // view then sends no notifications for an item without a calculate list.
            if (view.findViewById<TextView>(R.id.tv_content).tag is TextWatcher){
                view.findViewById<TextView>(R.id.tv_content).removeTextChangedListener(view.findViewById<TextView>(R.id.tv_content).tag as TextWatcher)
            }
            //设置默认值
            when(defaultValue){
                "true"->{
                    view.findViewById<TextView>(R.id.tv_content).text="是"
                }
                "false"->{
                    view.findViewById<TextView>(R.id.tv_content).text="否"
                }
                else->{
                    view.findViewById<TextView>(R.id.tv_content).text=defaultValue
                }
            }
            if (!calculateList.isNullOrEmpty()){
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        //延迟500毫秒后通知重新计算
                        position = helper.absoluteAdapterPosition
                        // Removing the pending runnable before reposting turns a burst of changes
                        // into one event. For example, changes at 0, 200 and 400 ms yield a single
                        // event near 900 ms.
                        mHandler.removeCallbacks(mRunnable)
                        mHandler.postDelayed(mRunnable, 500)
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                }
                view.findViewById<TextView>(R.id.tv_content).addTextChangedListener(watcher)
                view.findViewById<TextView>(R.id.tv_content).tag=watcher
            }
        }
    }


    /**
     * Handler() with no Looper argument binds to the looper of the thread that constructs the
     * provider, so handleMessage runs on that thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val bean=EventBean<Any>()
            var map=HashMap<String,Any>()
            // The position is read when the message is handled, so it reflects the latest change
            // rather than the one that started the delay.
            map["position"]= position
            bean.code="event_calculate"
            bean.data=map
            EventBus.getDefault().post(bean)
        }
    }
    /**
     * The runnable only sends message 1. handleMessage does not check the message's what value and
     * reacts to any message.
     */
    private val mRunnable = Runnable {
        mHandler.sendEmptyMessage(1)
    }
}
