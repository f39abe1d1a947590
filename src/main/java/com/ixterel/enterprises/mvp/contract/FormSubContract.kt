package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template

import io.reactivex.Observable

import java.util.HashMap

interface FormSubContract {
    /**
     * getMainTabMap and getMainList give the presenter the main-table data as a map and as a list.
     */
    interface IFormSubView : IView {
        fun getFormSubList(): MutableList<FormSub>

        fun getSiteOperationMenu(): Menu

        /**
         * Position as an Int chosen by the view.
         */
        fun getCPosition(): Int


        fun getDetailMenu(): Menu

        fun getTemplate(): Template
        fun showTemplateSuccess(template: Template)
        fun showTemplateFail()
        fun closePage()
        fun showBtnInterfaceSuccess()
        fun showBtnInterfaceFail()
        fun showSourceSuccess(source: Source)
        fun showSourceFail()
        fun getMainTabMap(): HashMap<String, Any>
        fun getMainList(): MutableList<FormSub>
    }

    /**
     * btnInterface, btnInterfaces and confirm receive a ready Observable; btnInterface expects a
     * BaseResult of Any, the other two a HashMap payload.
     */
    interface IFormSubPresenter {
        fun getTemplate()
        fun btnInterface(post: Observable<BaseResult<Any>>)
        fun btnInterfaces(post: Observable<BaseResult<HashMap<String, Any>>>)
        fun confirm(post: Observable<BaseResult<HashMap<String, Any>>>)
        fun getSource()
        /**
         * The handheld variant takes the button identifier as a String instead of an Observable.
         */
        fun handheldBtnInterface(subBut: String)
    }
}
