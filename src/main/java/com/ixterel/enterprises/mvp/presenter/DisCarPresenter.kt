/*
 * Looks up discharge records for the plate number the view supplies and hands a non-empty result
 * to the caller's callback. An empty or null list calls showDisCarFail instead, and a request
 * error only shows a toast, so the callback runs only on a non-empty success.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.DisCarContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Discharge

class DisCarPresenter : BasePresenter<DisCarContract.IDisCarView>(),
    DisCarContract.IDisCarPresenter {

    override fun getDisCar(requestCallback: RequestCallback<BaseResult<List<Discharge>>>) {
        val map = HashMap<String, String?>()
        // The plate number is read from the view when the request starts; a null value is kept in
        // the map as a null entry.
        map["plateNumber"] = view.getPlateNumber()
        addSubscribe(
            ApiService.getInstance().getDisCar(map),
            object : BaseObserver<BaseResult<List<Discharge>>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<List<Discharge>>) {
                    // The dialog is only hidden here; this method never opens it.
                    view.hideLoadingDialog()
                    if (t.data.isNullOrEmpty()) {
                        view.showDisCarFail()
                        return
                    }
                    requestCallback.success(t)
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            }
        )
    }
}
