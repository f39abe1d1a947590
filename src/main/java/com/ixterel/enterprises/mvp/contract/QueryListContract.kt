package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template

import io.reactivex.Observable

/**
 *
 * 列表
 */
interface QueryListContract {

    interface IQueryListPresenter {
        fun getTemplate()

        fun getSource()
        fun getSource1()

        fun getSource2(dataList: List<FormSub>)

        fun btnInterface(observable: Observable<BaseResult<java.util.HashMap<String, Any>>>)

        fun btnInterface(
            observable: Observable<BaseResult<java.util.HashMap<String, Any>>>,
            callback: RequestCallback<BaseResult<java.util.HashMap<String, Any>>>
        )

        fun handheldBtnSampleInterface(cardStr: String, menu: Menu)
    }

    interface IQueryListView : IView {
        fun getType(): String
        fun getTypes(): Int
        fun getPs(): Int
        fun getPn(): Int
        fun getFilterText(): String

        fun getAuthorityMenu(): AuthorityMenu

        fun getTemplate(): Template

        fun getdataLists(): List<FormSub>

        fun showTemplateSuccess(template: Template)

        fun showTemplateFail()

        fun showSourceSuccess(source: Source)

        fun showSourceSuccess(source: HashMap<String, Any>)

        fun showSourceFail(type: Int)

        fun showBtnInterfaceSuccess()

        fun showBtnInterfaceFail()

    }
}
