/*
 * Shows a list of Value titles and hands the tapped Value to the listener, then closes.
 * setValueList refills the title list that backs the ArrayAdapter in the same order as valueList,
 * so list positions index valueList directly. initView runs only from the Activity constructor and
 * must come before setValueList, because it creates the adapter.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Value

/**
 * 过滤表格弹窗
 */
class FilterPopupWindow() : PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    private val nameList: MutableList<String> = mutableListOf()
    private var valueList: List<Value>? = null
    private lateinit var adapter: ArrayAdapter<String>
    private var onListener: OnListener? = null

    constructor(activity: Activity) : this() {
        initView(activity)
    }

    private fun initView(activity: Activity) {
        // The window takes no input focus and does not react to outside touches; isTouchable below
        // keeps its list tappable.
        this.isOutsideTouchable = false
        this.isFocusable = false

        this.isTouchable = true
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_filter, null)
        adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, nameList)
        contentView.findViewById<ListView>(R.id.listview).adapter = adapter
        contentView.findViewById<ListView>(R.id.listview).setOnItemClickListener { parent, view, position, id ->
            onListener?.onSelected(this.valueList!![position])
            dismiss()
        }
        this.contentView = contentView
    }

    fun setValueList(valueList: List<Value>?) {
        this.valueList = valueList
        nameList.clear()
        // The adapter wraps nameList itself, so new titles appear once notifyDataSetChanged runs;
        // a null list leaves it empty.
        adapter.clear()
        if (valueList != null) {
            for (value in valueList) {
                nameList.add(value.title)
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun setOnListener(onListener: OnListener) {
        this.onListener = onListener
    }

    interface OnListener {
        fun onSelected(value: Value)
    }

}
