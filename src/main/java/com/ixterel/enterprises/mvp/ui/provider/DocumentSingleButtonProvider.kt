/*
 * Binds a yes/no form field shown as two radio buttons. It applies text color to the title and
 * both buttons, font size to the title alone, the required marker and the title text. It then
 * checks a button from the stored value and lets taps write the choice back into the FormSub. The
 * item's update flag turns editing on or off for both buttons together.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

//@description： 单选按钮的展示
class DocumentSingleButtonProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_SINGLE_BUTTON
    override val layoutId: Int
        get() = R.layout.item_document_single_button
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        val view=helper.itemView
        (item as FormSub).apply {
            //设置字体颜色
            if (!fontColor.isNullOrEmpty()){
                // fontColor must be a value Color.parseColor accepts; without it, the title and
                // both buttons use color_333333.
                view.findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(fontColor))
                view.findViewById<RadioButton>(R.id.rb_true).setTextColor(Color.parseColor(fontColor))
                view.findViewById<RadioButton>(R.id.rb_false).setTextColor(Color.parseColor(fontColor))
            }else{
                view.findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
                view.findViewById<RadioButton>(R.id.rb_true).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
                view.findViewById<RadioButton>(R.id.rb_false).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
            }
            //设置字体大小
            if (!fontSize.isNullOrEmpty()){
                // Only the title takes the custom size; the radio buttons keep their layout size.
                // fontSize must parse as a float, e.g. "18" gives 18sp.
                view.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize!!.toFloat())
            }else{
                view.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
            }
            if (irequired){
                view.findViewById<TextView>(R.id.tv_required).visibility=View.VISIBLE
            }else{
                view.findViewById<TextView>(R.id.tv_required).visibility=View.INVISIBLE
            }

            //设置value
            view.findViewById<TextView>(R.id.tv_title).text=fieldExplain
            // Only the exact string "true" selects the first button; null, "false" or any other
            // value selects the second.
            if (defaultValue=="true"){
                view.findViewById<RadioButton>(R.id.rb_true).isChecked=true
            }else{
                view.findViewById<RadioButton>(R.id.rb_false).isChecked=true
            }
            // A tap stores the choice in the row's item (a click listener does not fire on the
            // isChecked set above), so it is kept on rebind and submitted.
            view.findViewById<RadioButton>(R.id.rb_true).setOnClickListener {
                // These writes go to the FormSub that is the apply receiver. Each listener is
                // therefore tied to the row's current item and is replaced on every bind.
                defaultValue="true"
                submitValue="true"
            }
            view.findViewById<RadioButton>(R.id.rb_false).setOnClickListener {
                defaultValue="false"
                submitValue="false"
            }
            // A disabled button ignores taps, so taps on a read-only field do not reach the click
            // listeners above.
            if (iupdate){
                view.findViewById<RadioButton>(R.id.rb_true).isEnabled=true
                view.findViewById<RadioButton>(R.id.rb_false).isEnabled=true
            }else{
                view.findViewById<RadioButton>(R.id.rb_true).isEnabled=false
                view.findViewById<RadioButton>(R.id.rb_false).isEnabled=false
            }
        }
    }
}
