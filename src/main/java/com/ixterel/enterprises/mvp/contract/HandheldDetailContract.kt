package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template

import io.reactivex.Observable

import java.util.HashMap

interface HandheldDetailContract {
    /**
     * getMainTabMap and getWeigh may return null; the sub-table list is non-null and may be empty.
     */
    interface IHandheldDetailView : IView {
        fun getTemplate(): Template
        fun showTemplateSuccess(template: Template)
        fun showTemplateFail()
        fun getMenu(): Menu
        fun getDataList(): MutableList<FormSub>
        fun getParticipateList(): MutableList<Access>
        fun getDataMap(): HashMap<String, Any>
        fun showParticipateSuccess(participateList: MutableList<Access>)
        fun showParticipateFail()
        fun getOnPageTemplate(): Template
        fun getMainTabMap(): HashMap<String, Any>?
        fun getSubTabMapList(): MutableList<HashMap<String, Any>>

        /**
         * Overloaded: one map for a single record, a list of maps for several rows.
         */
        fun showSourceSuccess(source: HashMap<String, Any>)
        fun showSourceSuccess(list: MutableList<HashMap<String, Any>>)
        fun showSourceFail()
        fun showTisDialogSuccess(msg: String)
        /**
         * Receives the same barcode string that was passed to checkData.
         */
        fun showCheckDataSuccess(barcodeStr: String)
        fun showHandheldBtnInterfaceSuccess()
        fun closePage()
        fun getWeigh(): String?
    }

    /**
     * Results come back through the view's show methods, except btnInterfaces, which also reports
     * through its callback.
     */
    interface IHandheldDetailPresenter {
        fun getTemplate()
        fun getParticipate()
        /**
         * The barcode and the request to run for it are passed together.
         */
        fun checkData(barcodeStr: String, post: Observable<BaseResult<HashMap<String, Any>>>)
        fun saveData()
        fun saveDatas()
        fun getSource()
        /**
         * parentPosition is an Int index into view-side data.
         */
        fun handheldBtnInterface(parentPosition: Int, subBut: String)
        /**
         * Takes the card string and the menu explicitly instead of reading them from the view.
         */
        fun handheldBtnSampleInterface(cardStr: String, menu: Menu)
        fun btnInterface(post: Observable<BaseResult<HashMap<String, Any>>>)
        fun btnInterfaces(post: Observable<BaseResult<HashMap<String, Any>>>, callback: RequestCallback<BaseResult<HashMap<String, Any>>>)
    }
}
