package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template

import java.util.HashMap

interface NewDocumentContract {
    /**
     * getMainTabMap may return null; the sub-table list is non-null.
     */
    interface INewDocumentView : IView {
        fun getTemplate(): Template
        fun showTemplateSuccess(template: Template)
        fun showTemplateFail()
        fun getMenu(): Menu
        fun getDataList(): MutableList<FormSub>
        fun getParticipateList(): MutableList<Access>
        fun getDataMap(): HashMap<String, Any>
        fun showParticipateSuccess(participateList: MutableList<Access>)
        fun showParticipateFail()
        /**
         * Receives the whole BaseResult, so the view can read the saved map and the response
         * status.
         */
        fun showSaveSuccess(t: BaseResult<HashMap<String, Any>>)
        fun getId(): String
        fun showSourceSuccess(source: HashMap<String, Any>)
        fun showSourceFail()
        fun getMainTabMap(): HashMap<String, Any>?
        fun getSubTabMapList(): MutableList<HashMap<String, Any>>
        /**
         * The print result is passed as a String.
         */
        fun showPrintSuccess(any: String)
        fun getcgFormatResId(): String
    }

    /**
     * getSourcess, getTemplatess and getFieldTemplate have no callbacks of their own declared
     * here.
     */
    interface INewDocumentPresenter {
        fun getTemplate()
        fun getParticipate()
        fun saveData()
        fun getSource()
        fun getSourcess()
        fun getTemplatess()
        fun getFieldTemplate()
    }
}
