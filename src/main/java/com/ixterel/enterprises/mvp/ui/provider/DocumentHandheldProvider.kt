/*
 * Renders a row of action buttons for a FormSub and reports taps over EventBus. Each code in
 * confirmSubButs becomes an inflated QMUIRoundButton whose label depends on the code and on
 * isOnConfirmation. A tap posts event_handheld_write_sample_card for WRITE_SAMPLE_CARD and
 * event_handheld_btn for any other code, carrying the row's adapter position and the code's index.
 * If confirmDetail is set, a full-width detail button is appended last and posts
 * event_handheld_detail with only the position.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub

import org.greenrobot.eventbus.EventBus

class DocumentHandheldProvider : BaseNodeProvider() {
    override val layoutId: Int
        get() = R.layout.item_document_handheld

    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_HANDHELD_BTNS

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val view = helper.itemView
        val formSub = item as FormSub
        // Recycled holders keep the buttons of their previous item, so clearing first stops
        // buttons from piling up on each bind.
        view.findViewById<LinearLayout>(R.id.ll_add_handheld_button).removeAllViews()
        if (!formSub.confirmSubButs.isNullOrEmpty()) {
            // Build-flavour check: this customer build has no empty-exit button
            if ("2025_customer_a" == "2024_customer_c") {
                if (formSub.confirmSubButs!!.contains("SINGLE_EMPTY")) {
                    (formSub.confirmSubButs as MutableList<String>).remove("SINGLE_EMPTY")
                }
            }
            // index is the code's place in confirmSubButs and is sent as childPosition, so the
            // receiver can look the code up again in the same list.
            for ((index, button) in formSub.confirmSubButs!!.withIndex()) {
                // With a null parent, the XML root's layout params are dropped, so addView gives
                // each button the LinearLayout's default params.
                val buttonView = LayoutInflater.from(view.context)
                    .inflate(R.layout.item_handheld_button, null, false)
                buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).setChangeAlphaWhenPress(true)
                // Labels differ by mode: CONFIRM_AGAIN reads "重新确认" when isOnConfirmation is true
                // and "合格" otherwise. WRITE_SAMPLE_CARD has a label only in the second branch, and
                // a code matched by neither when keeps the layout's own text.
                if (formSub.isOnConfirmation) {
                    when (button) {
                        "CONFIRM_NO" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "无法确认"

                        "CONFIRM_AGAIN" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "重新确认"

                        "CONFIRM" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text = "确认"
                        "CONFIRM_NOT" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "取消确认"

                        "SINGLE_EMPTY" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "空车出厂"

                        "SINGLE_WEIGH" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "重车出厂"
                    }
                } else {
                    when (button) {
                        "CONFIRM_NO" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "无法确认"

                        "CONFIRM_AGAIN" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "合格"

                        "CONFIRM" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "合格"

                        "CONFIRM_NOT" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "不合格"

                        "WRITE_SAMPLE_CARD" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "写采样卡"

                        "SINGLE_EMPTY" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "车辆空出"

                        "SINGLE_WEIGH" -> buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).text =
                            "车辆重出"
                    }
                }

                // The listener captures this iteration's button and index but reads
                // absoluteAdapterPosition at tap time, so the position follows later moves; it is
                // NO_POSITION (-1) if the holder is unbound.
                buttonView.findViewById<QMUIRoundButton>(R.id.btn_handheld).setOnClickListener {
                    if (button == "WRITE_SAMPLE_CARD") {
                        val eventBean = EventBean<Any>()
                        val data = HashMap<String, Any>()
                        data["position"] = helper.absoluteAdapterPosition
                        data["childPosition"] = index
                        eventBean.code = "event_handheld_write_sample_card"
                        eventBean.data = data
                        EventBus.getDefault().post(eventBean)
                    } else {
                        val eventBean = EventBean<Any>()
                        val data = HashMap<String, Any>()
                        data["position"] = helper.absoluteAdapterPosition
                        data["childPosition"] = index
                        eventBean.code = "event_handheld_btn"
                        eventBean.data = data
                        EventBus.getDefault().post(eventBean)
                    }
                }
                view.findViewById<LinearLayout>(R.id.ll_add_handheld_button).addView(buttonView)
            }
        }

        // This is added after the loop, so the detail button is always the last child of the
        // container.
        if (formSub.confirmDetail != null) {
            val detailView = LayoutInflater.from(view.context)
                .inflate(R.layout.item_handheld_detail, null, false)
            // Unlike the action buttons, this view gets an explicit MATCH_PARENT width, because it
            // was inflated without a parent and has no params of its own.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            detailView.layoutParams = layoutParams
            // A null title gives the button empty text.
            detailView.findViewById<Button>(R.id.btn_detail).text = formSub.confirmDetail?.title
            detailView.findViewById<Button>(R.id.btn_detail).setOnClickListener {
                val eventBean = EventBean<Any>()
                val data = HashMap<String, Any>()
                // No childPosition is sent here; receivers tell this tap apart from the action
                // buttons by the event code.
                data["position"] = helper.absoluteAdapterPosition
                eventBean.code = "event_handheld_detail"
                eventBean.data = data
                EventBus.getDefault().post(eventBean)
            }
            view.findViewById<LinearLayout>(R.id.ll_add_handheld_button).addView(detailView)
        }

    }
}
