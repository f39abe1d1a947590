/*
 * Fills form fields from a record the user picks in an automatic-fill list. The picked map is
 * found by its index, and each mapping in the activity's automaticParamList copies the value
 * stored under fieldSub2's name into the field named by fieldSub1. That field is looked up in the
 * first group and, for rows past that group, in the row's repeated group. The adapter is refreshed
 * afterwards.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper

import java.util.HashMap

class AutomaticSelectedListener(private val automaticDataList: List<HashMap<String, Any>>,
                                private val activity: NewDocumentActivity,
                                private val position: Int) : OnSelectedListener<Any> {
    override fun onSelected(t: Any) {
        // Any Number is accepted and truncated to an Int index before the lookup.
        onSelected((t as Number).toInt())
    }

    fun onSelected(t: Int) {
        val hashMap = automaticDataList[t]
        val list = activity.dataList[0].childList
        val start = activity.dataList[0].childList.size + 1
        // Positions past the first group map to a repeated sub-group; each group spans its children plus a header
        val detailList = if (position >= start) {
            // Every repeated group is assumed to be the size of dataList[1]. For example, with 4
            // first-group children, start is 5; with 3 children in dataList[1], sizes is 4, so
            // position 9 gives index (9-5)/4 = 1, which is dataList[2].
            val sizes = activity.dataList[1].childList.size + 1
            val index = (position - start) / sizes
            activity.dataList[index + 1].childList
        } else {
            null
        }
        // automaticParamList must be set before any selection. Only the first field with a
        // matching name in each list receives the value.
        for (param in activity.automaticParamList!!) {
            for (fieldSub in list) {
                if (param.fieldSub1?.fieldName == fieldSub.fieldName) {
                    fieldSub.defaultValue = TemplateHelper.getTransString(hashMap[param.fieldSub2?.fieldName])
                    // submitValue mirrors defaultValue, so the filled value is also the one
                    // submitted.
                    fieldSub.submitValue = fieldSub.defaultValue
                    break
                }
            }
            if (!detailList.isNullOrEmpty()) {
                for (fieldSub in detailList) {
                    if (param.fieldSub1?.fieldName == fieldSub.fieldName) {
                        fieldSub.defaultValue = TemplateHelper.getTransString(hashMap[param.fieldSub2?.fieldName])
                        fieldSub.submitValue = fieldSub.defaultValue
                        break
                    }
                }
            }
        }
        // The whole list is refreshed because fields in two groups may have changed.
        activity.adapter.notifyDataSetChanged()
    }
}
