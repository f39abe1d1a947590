/*
 * Binds an editable text field of a form, holding a scanned or typed value, and writes every edit
 * back into the row's FormSub. On each bind it first detaches the watcher left on the recycled
 * EditText. It then applies the required marker, enabled state, hint, color and size, and sets the
 * current value. Only after that does it attach a new watcher, kept in the view's tag so the next
 * bind can remove it.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub

//@description： 扫码内容展示
class DocumentScanProvider: BaseNodeProvider(){
    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_SCAN
    override val layoutId: Int
        get() = R.layout.item_document_scan
    override fun convert(helper: BaseViewHolder,item: BaseNode) {
        val view=helper.itemView
        (item as FormSub).apply {
            if (irequired){
                view.findViewById<TextView>(R.id.tv_required).visibility=View.VISIBLE
            }else{
                view.findViewById<TextView>(R.id.tv_required).visibility=View.INVISIBLE
            }
            //设置名称
            view.findViewById<TextView>(R.id.tv_title).text=fieldExplain
            // The old watcher must be removed before setText. Otherwise writing this item's value
            // would fire the previous item's watcher and overwrite that item's defaultValue and
            // submitValue.
            if (view.findViewById<EditText>(R.id.et_content).tag is TextWatcher){
                view.findViewById<EditText>(R.id.et_content).removeTextChangedListener(view.findViewById<EditText>(R.id.et_content).tag as TextWatcher)
            }
            //是否可编辑
            view.findViewById<EditText>(R.id.et_content).isEnabled=iupdate
            //设置提示语
            view.findViewById<EditText>(R.id.et_content).hint="请输入${tipsMessage}"
            //设置字体颜色
            if (!fontColor.isNullOrEmpty()){
                view.findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor(fontColor))
                view.findViewById<EditText>(R.id.et_content).setTextColor(Color.parseColor(fontColor))
            }else{
                view.findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
                view.findViewById<EditText>(R.id.et_content).setTextColor(ContextCompat.getColor(view.context, R.color.color_333333))
            }
            //设置字体大小
            if (!fontSize.isNullOrEmpty()){
                // fontSize must parse as a number, e.g. "14" gives 14sp for both title and input.
                // With no size, both fall back to 16sp.
                view.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize!!.toFloat())
                view.findViewById<EditText>(R.id.et_content).setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize!!.toFloat())
            }else{
                view.findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
                view.findViewById<EditText>(R.id.et_content).setTextSize(TypedValue.COMPLEX_UNIT_SP,16F)
            }
            //设置默认值
            view.findViewById<EditText>(R.id.et_content).setText(defaultValue)
            //监听值得变化
            val textWatcher= object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Each change copies the whole current text into both fields. The value then
                    // survives rebinding, since it becomes the next setText, and it is what gets
                    // submitted.
                    item.defaultValue=s.toString()
                    item.submitValue=s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
            // Added after setText so that setting the bound value does not itself count as an
            // edit.
            view.findViewById<EditText>(R.id.et_content).addTextChangedListener(textWatcher)
            // The tag is the only handle to this watcher; the check at the top of the next bind
            // reads it back to detach it.
            view.findViewById<EditText>(R.id.et_content).tag=textWatcher
        }
    }
}
