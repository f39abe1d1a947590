/*
 * Saves a quantity adjustment. The view's adjustment goes into the request body under the "sub"
 * key. The save method and URL come from the detail menu's button config through MenuHelper, and
 * the request is sent through ApiService. A loading dialog is shown first and hidden in both
 * callbacks, so every finished request clears it. Success also shows a toast and calls
 * showSaveSuccess on the view, while an error only shows its message.
 */
package com.ixterel.enterprises.mvp.presenter

import android.util.Log
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.AdjustmentQuantityContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import io.reactivex.Observable
import rxhttp.wrapper.utils.GsonUtil

class AdjustmentQuantityPresenter : BasePresenter<AdjustmentQuantityContract.IAdjustmentQuantityView>(), AdjustmentQuantityContract.IAdjustmentQuantityPresenter {

    override fun postQuaniltyAdjust() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val hashMap:HashMap<String, Any> = hashMapOf()
        hashMap.put("sub",view.getAdjustment())
        Log.e("hashMap",GsonUtil.toJson(hashMap))
        // getDetailMenu() may return null, and then null is passed to MenuHelper as the button
        // URLs.
        val btnInfo = MenuHelper.getBtnInfo(view.getDetailMenu()?.buttonUrls)
        val observable = getSaveObservable(btnInfo.save_method, btnInfo.save_url, hashMap)
        addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                ToastUtil.showShort(view.getStringXml(R.string.newDocumentActivity_save_success))
                view.showSaveSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }


    /**
     * Picks the request method from the button config; anything other than GET/POST is sent as PUT.
     */
    private fun getSaveObservable(method: String?, url: String?, hashMap: HashMap<String, Any>?): Observable<BaseResult<HashMap<String, Any>>> {
        val url = "/api" + UrlHelper.parse(url)
        // Matching is exact on the two spellings, so "Post" or a null method falls through to
        // methodPut, and a null body is sent as an empty map.
        return when (method) {
            "GET", "get" -> ApiService.getInstance().methodGet(url,hashMap ?: HashMap())
            "POST", "post" -> ApiService.getInstance().methodPost(url,hashMap ?: HashMap())
            else -> ApiService.getInstance().methodPut(url,hashMap ?: HashMap())
        }
    }

}
