/*
 * Loads the form template for the current menu and saves what the user filled in. getTemplate asks
 * for the APP-mode FORM template of the menu's id. saveData merges the view's field map and
 * sub-form map and sends them to the save endpoint named in the menu's button configuration, with
 * a non-cancelable loading dialog shown until the reply arrives.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.SubmitContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import io.reactivex.Observable

class SubmitPresenter : BasePresenter<SubmitContract.ISubmitView>(), SubmitContract.ISubmitSubPresenter {

    override fun getTemplate() {
        val map: MutableMap<String, Any?> = HashMap()
        map["formatType"] = "FORM"
        map["modelFlag"] = "APP"
        map["menuId"] = view.getMenu().id
        val observable = ApiService.getInstance().getTemplate(map)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<Template>) {
                        // Data is asserted non-null with !!, so a reply whose data is null throws
                        // here instead of calling the view.
                        view.showTemplateSuccess(t.data!!)
                    }

                    override fun onError(msg: String) {
                        ToastUtil.showLong(msg)
                        view.showTemplateFail()
                    }
                }
        )
    }

    override fun saveData() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val params: MutableMap<String, Any> = HashMap()
        // getSubMap is added after getDataMap, so when both have the same key, the sub-form value
        // replaces the field value.
        params.putAll(view.getDataMap())
        params.putAll(view.getSubMap())
        // Both the HTTP method and the URL for saving come from the menu's buttonUrls through
        // MenuHelper, and UrlHelper builds the request from them, so each menu can save to its own
        // endpoint.
        val btnInfo = MenuHelper.getBtnInfo(view.getMenu().buttonUrls)
        val method = btnInfo.save_method
        val url = btnInfo.save_url
        val observable: Observable<BaseResult<HashMap<String, Any>>> = UrlHelper.getBtnObservable(method, url, params)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {

                    override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                        view.hideLoadingDialog()
                        ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                        view.showSaveDataSuccess()
                    }

                    override fun onError(msg: String) {
                        // On failure the dialog closes and the message is shown, but
                        // showSaveDataSuccess is not called, so the form keeps its entries.
                        view.hideLoadingDialog()
                        ToastUtil.showLong(msg)
                    }
                }
        )
    }
}
