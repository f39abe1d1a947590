/*
 * Callback receiving the full list of advanced-query input entries when it changes.
 */
package com.ixterel.enterprises.mvp.ui.callback

import com.ixterel.enterprises.mvp.model.entity.FormSub

/**
 * 获取高級查詢輸入的值
 */
interface AdvanceQueryListener {
    fun onQueryListChanged(dataList: MutableList<FormSub>)
}
