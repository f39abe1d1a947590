/*
 * Sends each report filter field to one of four item providers, based on whether the field is
 * active and on its search type. Inactive fields render through an empty layout.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.provider.ReportButtonProvider
import com.ixterel.enterprises.mvp.ui.provider.ReportEditTextProvider
import com.ixterel.enterprises.mvp.ui.provider.ReportEmptyProvider
import com.ixterel.enterprises.mvp.ui.provider.ReportPeriodProvider

class ReportFormAdapter : BaseProviderMultiAdapter<FormSub>() {

    /**
     * Each provider draws the items whose type it declares. The type number returned by
     * getItemType picks among them.
     */
    init {
        addItemProvider(ReportEditTextProvider())//文本框
        addItemProvider(ReportButtonProvider())//按钮
        addItemProvider(ReportPeriodProvider())//日期段
        addItemProvider(ReportEmptyProvider())//不展示的布局
    }

    /**
     * status is checked first, so an inactive field goes to the empty type whatever its searchType
     * is. For example, an active field with "datePicker" maps to the button type, and an unlisted
     * searchType yields 0.
     */
    override fun getItemType(data: List<FormSub>, position: Int): Int {
        if (!data[position].status) {
            return Constant.REPORT_TYPE_EMPTY
        }
        return when (data[position].searchType) {
            "input", "comboxSingle", "comboxMultiline" -> Constant.REPORT_TYPE_EDIT_TEXT /* 文本框*/
            "datePicker", "dateTimePicker" -> Constant.REPORT_TYPE_BUTTON /* 按钮*/
            "datePickerRange", "dateTimePickerRange" -> Constant.REPORT_TYPE_PERIOD /* 时间段 */
            else -> 0
        }
    }
}
