/*
 * Fetches the fixed list for the view's plate number and forwards a non-empty result to the
 * supplied callback. A null or empty list calls showFixedListFail instead, and an error shows a
 * long toast, so the callback is reached only when data is present.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.FixedListContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Fixed

class FixedListPresenter : BasePresenter<FixedListContract.IFixedListView>(),
    FixedListContract.IFixedListPresenter {

    override fun getFixedList(requestCallback: RequestCallback<BaseResult<List<Fixed>>>) {
        val map = HashMap<String, String?>()
        // The plate number is taken from the view at call time, and a null value stays in the map
        // as a null entry.
        map["plateNumber"] = view.getPlateNumber()
        addSubscribe(
            ApiService.getInstance().getFixedList(map),
            object : BaseObserver<BaseResult<List<Fixed>>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<List<Fixed>>) {
                    // The dialog is closed on both outcomes but never opened by this method.
                    view.hideLoadingDialog()
                    if (t.data.isNullOrEmpty()) {
                        view.showFixedListFail()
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
