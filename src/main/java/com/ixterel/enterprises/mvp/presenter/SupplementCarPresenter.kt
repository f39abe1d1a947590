/*
 * Looks up discharge records for the plate number entered in the view and routes the result. A
 * non-empty list goes to the caller's RequestCallback, and an empty or null list makes the view
 * show its supplement-car step. The loading dialog is closed here on both success and error, but
 * it is opened elsewhere.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.SupplementCarContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Discharge

class SupplementCarPresenter : BasePresenter<SupplementCarContract.ISupplementCarView>(), SupplementCarContract.ISupplementCarPresenter {

    override fun getSupplementCar(requestCallback: RequestCallback<BaseResult<MutableList<Discharge>>>) {
        val params: MutableMap<String, Any> = HashMap()
        params["plateNumber"] = view.getPlateNumber()
        val observable = ApiService.getInstance().getSupplementCar(params)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<MutableList<Discharge>>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<MutableList<Discharge>>) {
                        view.hideLoadingDialog()
                        // Null data and empty data are handled the same way. A reply with zero
                        // records calls showSupplementCar, and the callback never fires.
                        if (t.getData() != null && t.getData()!!.isNotEmpty()) {
                            requestCallback.success(t)
                        } else {
                            view.showSupplementCar()
                        }
                    }

                    override fun onError(msg: String) {
                        view.hideLoadingDialog()
                        // An error only shows a toast: neither the callback nor showSupplementCar
                        // is called.
                        ToastUtil.showLong(msg)
                    }
                })
    }
}
