package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template

import io.reactivex.Observable

interface QueryDetailContract {

    interface IQueryDetailPresenter {
        fun getTemplate()

        fun getTemplates()

        fun getSource()

        fun btnInterface(observable: Observable<BaseResult<java.util.HashMap<String, Any>>>)

        fun btnInterface(
            observable: Observable<BaseResult<java.util.HashMap<String, Any>>>,
            callback: RequestCallback<BaseResult<java.util.HashMap<String, Any>>>
        )

        fun getParticipate()
        fun getSources()

        fun getTemplatess()

        fun getSourcess()

        fun handheldBtnSampleInterface(cardStr: String, menu: Menu)
    }

    interface IQueryDetailView : IView {
        fun getTemplate(): Template
        fun getOnPageTemplate(): Template
        fun getDataMap(): HashMap<String,Any>
        fun getParticipateList(): List<Access>

        fun getdataLists(): List<FormSub>

        fun showTemplateSuccess(template: Template)

        fun showTemplateFail()

        fun showParticipateSuccess(template: List<Access>)

        fun showParticipateFail()

        fun showBtnInterfaceSuccess()

        fun showBtnInterfaceFail()

        fun showSourceSuccess(source: HashMap<String, Any>)

        fun showSourceSuccess(sourceList: List<HashMap<String, Any>>)


        fun showSourceFail()

        fun showCaiyangSucces()
    }
}
