/*
 * Binds a report-detail text field, titled and hinted from fieldName, and keeps its FormSub in
 * step with typing. The watcher from the previous bind is kept in the EditText's tag and detached
 * before new text is set. This stops recycled rows from writing into the item they showed before.
 * Plain fields store typed text in the item. For combox search types, each change instead posts an
 * EventBus event with the row position and the EditText.
 */
package com.ixterel.enterprises.mvp.ui.provider

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * @Description 报表详情输入框
 */
class ReportEditTextProvider : BaseItemProvider<FormSub>() {

    override val itemViewType: Int
        get() = Constant.REPORT_TYPE_EDIT_TEXT

    override val layoutId: Int
        get() = R.layout.item_report_edittext

    override fun convert(helper: BaseViewHolder, item: FormSub) {
        val itemView = helper.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = item.fieldName
        // The watcher must be detached before setText, or setting this item's text would be
        // written into the previous item or post a stray event.
        if (itemView.findViewById<EditText>(R.id.et_content).tag is TextWatcher) {
            itemView.findViewById<EditText>(R.id.et_content)
                .removeTextChangedListener(itemView.findViewById<EditText>(R.id.et_content).tag as TextWatcher)
        }
        itemView.findViewById<EditText>(R.id.et_content).hint = "请输入${item.fieldName}"
        itemView.findViewById<EditText>(R.id.et_content).setText(item.defaultValue)
        // The watcher is attached only after setText, so filling the field during bind triggers
        // none of its work.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For any searchType other than comboxSingle and comboxMultiline, the typed text
                // becomes both defaultValue and submitValue.
                if (item.searchType != "comboxSingle" && item.searchType != "comboxMultiline") {
                    item.defaultValue = s.toString()
                    item.submitValue = s.toString()
                } else {
                    val event = EventBean<Any>()
                    val map = HashMap<String, Any>()
                    // absoluteAdapterPosition is read on each change, so it gives the row's
                    // current place in the adapter.
                    map["position"] = helper.absoluteAdapterPosition
                    map["popView"] = itemView.findViewById<EditText>(R.id.et_content)
                    event.code = "event_search_combox"
                    event.data = map
                    EventBus.getDefault().post(event)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        itemView.findViewById<EditText>(R.id.et_content).addTextChangedListener(textWatcher)
        // The tag is how the next convert on this view finds the watcher to remove.
        itemView.findViewById<EditText>(R.id.et_content).tag = textWatcher
    }
}
