/*
 * Contract between a report list screen and its presenter. The presenter loads a template, its
 * HTML source and combo-box search results, and hands each back through the view's show methods.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.model.entity.Value

/**
 *
 * 报表列表
 */
interface ReportFormContract {

    interface IReportFormPresenter {
        fun getTemplate()
        fun getSource()
        fun searchCombox(searchText: String?,tpFiledId:String?)
    }

    interface IReportFormView : IView {
        fun getDataList(): List<FormSub>
        fun getAuthorityMenu(): AuthorityMenu

        fun getTemplate(): Template

        /**
         * The list is nullable, so the view has to handle a null result as well as an empty one.
         */
        fun showTemplateSuccess(formSubList: MutableList<FormSub>?)

        fun showTemplateFail()

        fun showSourceSuccess(htmlSource: String)

        fun showSearchComboxSuccess(valueList: MutableList<Value>?)


        fun showSourceFail()
    }
}
