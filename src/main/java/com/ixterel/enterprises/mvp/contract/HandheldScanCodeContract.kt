package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template

import java.util.HashMap

interface HandheldScanCodeContract {
    /**
     * Both showSourceSuccess overloads exist: one map for a single record, a list of maps for
     * several.
     */
    interface IHandheldView : IView {
        fun getTemplate(): Template
        fun getDataList(): MutableList<FormSub>
        fun getMenu(): Menu
        fun getCode(): String
        fun getAuthorityMenu(): AuthorityMenu
        fun getSubMap(): HashMap<String, Any>
        fun showSourceSuccess(source: HashMap<String, Any>)
        fun showSourceSuccess(list: MutableList<HashMap<String, Any>>)
        fun showSourceFail()
        fun showQrcCodeSuccess(data: String)
        fun showQrcCodeFail()
        /**
         * Separate callbacks for getSourceSample and getSource1 keep their results apart from
         * getSource.
         */
        fun showSourceSampleSuccess(source: HashMap<String, Any>)
        fun showSource1Success(source: HashMap<String, Any>)
        fun closePage()
    }

    /**
     * No method takes arguments; code, menu, template and data are read through the view getters.
     */
    interface IHandheldPresenter {
        fun btnInterface()
        fun getSource()
        fun getSource1()

        fun getQrcCode()
        fun getSourceSample()
    }
}
