/*
 * Binds one FormSub form field to a row with a title, a required marker and a content text that
 * shows the current value. The adapter uses this provider for rows whose item type equals
 * Constant.DOCUMENT_ITEM_TYPE_BUTTON and inflates item_document_button for them. It calls convert
 * on each bind, so every view property is set on both branches of each check to overwrite whatever
 * a recycled row held.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

class DocumentButtonProvider : BaseNodeProvider() {
    override val layoutId: Int
        get() = R.layout.item_document_button

    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_BUTTON

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val view = helper.itemView
        // The cast throws ClassCastException if a node of another class arrives with this item
        // type.
        val formSub = item as FormSub
        //字体颜色
        if (!TextUtils.isEmpty(formSub.fontColor)) {
            // Color.parseColor accepts strings such as "#RRGGBB"; a malformed value throws
            // IllegalArgumentException during binding. A null or empty fontColor falls back to
            // color_333333.
            view.findViewById<TextView>(R.id.tv_title)
                .setTextColor(Color.parseColor(formSub.fontColor))
            view.findViewById<TextView>(R.id.tv_content)
                .setTextColor(Color.parseColor(formSub.fontColor))
        } else {
            view.findViewById<TextView>(R.id.tv_title)
                .setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
            view.findViewById<TextView>(R.id.tv_content)
                .setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
        }

        if (!TextUtils.isEmpty(formSub.fontSize)) {
            // fontSize is a string read as sp, so "14" gives 14sp; non-numeric text throws
            // NumberFormatException, and a null or empty value falls back to 16sp.
            view.findViewById<TextView>(R.id.tv_title)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, formSub.fontSize!!.toFloat())
            view.findViewById<TextView>(R.id.tv_content)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, formSub.fontSize!!.toFloat())
        } else {
            view.findViewById<TextView>(R.id.tv_title)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            view.findViewById<TextView>(R.id.tv_content)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        }

        if (formSub.irequired) {
            // INVISIBLE rather than GONE keeps the marker's space in the layout when the field is
            // optional.
            view.findViewById<TextView>(R.id.tv_required).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
        }
        view.findViewById<TextView>(R.id.tv_title).text = formSub.fieldExplain
        if (formSub.iupdate) {
            view.findViewById<TextView>(R.id.tv_content).isEnabled = true
        } else {
            view.findViewById<TextView>(R.id.tv_content).isEnabled = false
        }
        view.findViewById<TextView>(R.id.tv_content).hint = "请选择" + formSub.tipsMessage
        // The hint shows only while defaultValue is empty; iupdate above only toggles isEnabled on
        // this view.
        view.findViewById<TextView>(R.id.tv_content).text = formSub.defaultValue
    }
}
