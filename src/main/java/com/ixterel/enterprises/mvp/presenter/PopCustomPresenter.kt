/*
 * Collects the values of the custom pop-up form into one map and submits it. The URL and HTTP
 * method come from the buttons of the view's current menu. The view provides the ids, the form
 * groups in dataList and the menu. MenuHelper picks the button info, and UrlHelper turns it and
 * the map into the observable that is subscribed. A successful save ends in showSaveSuccess.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.PopCustomContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class PopCustomPresenter : BasePresenter<PopCustomContract.IPopCustomView>(), PopCustomContract.IPopCustomPresenter {

    override fun saveData() {
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        val formHashMap = HashMap<String, Any?>()
        // The current day in yyyy-MM-dd format gets a fixed end-of-day time appended. A save made
        // at any hour therefore sends the last second of that same day.
        val time = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis())) + " 23:59:59"
        formHashMap["endDate"] = time  //截至日期
        formHashMap["ids"] = view.ids
        for (form in view.dataList){
            for (sub in form.childList){
                // Each child's fieldName becomes a top-level key beside endDate and ids. A field
                // with one of those names would overwrite that entry. If two children share a
                // name, only the value written later remains. Values may be null, because the map
                // holds Any?.
                formHashMap[sub.fieldName!!] = sub.submitValue
            }
        }
        val btnInfo = MenuHelper.getBtnInfo(view.menu.buttonUrls)
        val btnObservable = UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, formHashMap)
        addSubscribe(btnObservable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                ToastUtil.showShort(view.getStringXml(R.string.operation_success))
                view.showSaveSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }
}
