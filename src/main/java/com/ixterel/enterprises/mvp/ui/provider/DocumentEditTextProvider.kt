/*
 * Binds a FormSub to an editable row and feeds user input back into the model and out to
 * listeners. convert styles the title and EditText, fills the field from defaultValue, then
 * attaches a TextWatcher. The watcher copies each change into defaultValue and submitValue. For
 * fields with a calculateList or a SEARCH_AUTOMATIC submit type, it also schedules a Runnable 500
 * ms later, which sends a message to mHandler, and the handler posts an EventBean over EventBus.
 * position and view are fields of the provider, shared by every row it binds, so the handler
 * reports whichever row scheduled last.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub

import org.greenrobot.eventbus.EventBus

class DocumentEditTextProvider : BaseNodeProvider() {
    override val layoutId: Int
        get() = R.layout.item_document_edittext

    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_EDIT_TEXT

    /**
     * Adapter position of the row that last scheduled a calculation or automatic search; the
     * handler reads it when it fires, not when the work was scheduled.
     */
    var position = 0
    /**
     * EditText of the last SEARCH_AUTOMATIC edit, sent as the data of the automatic event.
     */
    var view: View? = null

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val view = helper.itemView
        val formSub = item as FormSub
        //字体颜色
        if (!TextUtils.isEmpty(formSub.fontColor)) {
            // A null or empty fontColor or fontSize falls back to color_333333 and 16sp; malformed
            // values throw from parseColor or toFloat.
            view.findViewById<TextView>(R.id.tv_title)
                .setTextColor(Color.parseColor(formSub.fontColor))
            view.findViewById<EditText>(R.id.et_content)
                .setTextColor(Color.parseColor(formSub.fontColor))
        } else {
            view.findViewById<TextView>(R.id.tv_title)
                .setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
            view.findViewById<EditText>(R.id.et_content)
                .setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
        }

        if (!TextUtils.isEmpty(formSub.fontSize)) {
            view.findViewById<TextView>(R.id.tv_title)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, formSub.fontSize!!.toFloat())
            view.findViewById<EditText>(R.id.et_content)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, formSub.fontSize!!.toFloat())
        } else {
            view.findViewById<TextView>(R.id.tv_title)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            view.findViewById<EditText>(R.id.et_content)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        }

        if (formSub.irequired) {
            view.findViewById<TextView>(R.id.tv_required).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
        }

        // Build-flavour check: highlighting only for one specific customer build
        if ("2025_customer_a" == "2024_customer_b"){
            //确认件数：确认件数、扣水、扣杂、扣包装物、发货件数、原发数量、确认袋/根数
            if (formSub.fieldExplain == "确认件数" || formSub.fieldExplain == "扣水" || formSub.fieldExplain == "扣杂"
                || formSub.fieldExplain == "扣包装物" || formSub.fieldExplain == "发货件数" || formSub.fieldExplain == "原发数量"
                || formSub.fieldExplain == "确认袋/根数") {

                view.findViewById<TextView>(R.id.tv_title)
                    .setTextColor(ContextCompat.getColor(view.context, R.color.color_D21818))
                view.findViewById<TextView>(R.id.tv_title).setTypeface(null, Typeface.BOLD)

                view.findViewById<EditText>(R.id.et_content)
                    .setBackgroundColor(ContextCompat.getColor(view.context, R.color.color_B2B2B2))
            }
        }

        view.findViewById<TextView>(R.id.tv_title).text = formSub.fieldExplain
        // The tag holds the watcher from this holder's previous bind. Removing it before setText
        // stops the old watcher from writing the new text into the previous row's FormSub.
        if (view.findViewById<EditText>(R.id.et_content).tag is TextWatcher) {
            view.findViewById<EditText>(R.id.et_content)
                .removeTextChangedListener(view.findViewById<EditText>(R.id.et_content).tag as TextWatcher)
        }
        if (formSub.iupdate) {
            view.findViewById<EditText>(R.id.et_content).isEnabled = true
        } else {
            view.findViewById<EditText>(R.id.et_content).isEnabled = false
        }
        // The hint is empty when tipsMessage is null or empty; otherwise it is the prompt prefix
        // followed by the message.
        if (formSub.tipsMessage.isNullOrEmpty()) {
            view.findViewById<EditText>(R.id.et_content).hint = ""
        } else {
            view.findViewById<EditText>(R.id.et_content).hint ="请输入" + formSub.tipsMessage
        }
        // The text is set while no watcher is attached, so binding fills the field without
        // changing the model or scheduling events.
        view.findViewById<EditText>(R.id.et_content).setText(formSub.defaultValue)
        // Search or Next hides the keyboard and returns true to consume the action, so the IME's
        // default handling for it is skipped. Other actions return false and get default handling.
        view.findViewById<EditText>(R.id.et_content)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
                    SoftKeyboardUtil.hideSoftInput(view.context, view.findViewById<EditText>(R.id.et_content))
                    return@setOnEditorActionListener true
                }
                false
            }
        // The watcher captures this bind's formSub and helper, which is why it is stored in the
        // tag and detached on the next bind.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Writing defaultValue means a later rebind of this row restores the typed text
                // through setText.
                formSub.defaultValue = s.toString()
                formSub.submitValue = s.toString()
                if (!formSub.calculateList.isNullOrEmpty()){
                    // Each keystroke cancels the pending run and restarts the 500 ms delay, so
                    // typing "1", "12", "123" quickly yields one event 500 ms after the last key.
                    // absoluteAdapterPosition is NO_POSITION (-1) if the holder is no longer
                    // bound.
                    position = helper.absoluteAdapterPosition
                    mHandler.removeCallbacks(calculateRunnable)
                    mHandler.postDelayed(calculateRunnable, 500)
                }
                if (formSub.formSubmitType == "SEARCH_AUTOMATIC"){
                    this@DocumentEditTextProvider.view = view.findViewById<EditText>(R.id.et_content)
                    position = helper.absoluteAdapterPosition
                    mHandler.removeCallbacks(automaticRunnable)
                    mHandler.postDelayed(automaticRunnable, 500)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        view.findViewById<EditText>(R.id.et_content).addTextChangedListener(watcher)
        view.findViewById<EditText>(R.id.et_content).tag = watcher
    }

    /**
     * Message 0 posts event_calculate with the position in a map. Message 1 posts event_automatic
     * with the EditText as data and the position in dataInt1. Both read the shared fields at
     * dispatch time.
     */
    internal val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0 -> {
                    val eventBean = EventBean<Any>()
                    val map = HashMap<String,Any>()
                    map["position"] = position
                    eventBean.code = "event_calculate"
                    eventBean.data = map
                    EventBus.getDefault().post(eventBean)
                }
                1 -> {
                    val eventBean = EventBean<Any>()
                    eventBean.code = "event_automatic"
                    eventBean.data = view
                    eventBean.dataInt1 = position
                    EventBus.getDefault().post(eventBean)
                }
            }

        }
    }
    /**
     * Fixed Runnable instances are needed because removeCallbacks matches by identity; a fresh
     * lambda on each keystroke could never cancel the pending one.
     */
    internal val calculateRunnable: Runnable = Runnable { mHandler.sendEmptyMessage(0) }
    internal val automaticRunnable: Runnable = Runnable { mHandler.sendEmptyMessage(1) }
}
