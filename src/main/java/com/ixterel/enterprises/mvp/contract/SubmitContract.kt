package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template

interface SubmitContract {

    interface ISubmitSubPresenter {
        fun getTemplate()

        fun saveData()

    }

    interface ISubmitView : IView {
        fun getSubMap(): HashMap<String, Any>

        fun getMenu(): Menu

        fun getDataMap(): HashMap<String, Any>

        fun showTemplateSuccess(template: Template)

        fun showTemplateFail()

        fun showSaveDataSuccess()
    }
}
