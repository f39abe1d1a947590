/*
 * Fetches the monitor list and hands a non-empty result to the caller's RequestCallback. The view
 * is told to hide its loading dialog in both the success and the error path.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.MonitorListContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.MonitorList

class MonitorListPresenter :
    BasePresenter<MonitorListContract.IMonitorListView>(),
    MonitorListContract.IMonitorListPresenter {

    override fun getMonitorList(requestCallback: RequestCallback<BaseResult<MonitorList>>) {

        addSubscribe(ApiService.getInstance().getMonitorList(), object : BaseObserver<BaseResult<MonitorList>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<MonitorList>) {
                view.hideLoadingDialog()
                // A null data object, or datas that are null or empty, counts as failure: the view
                // shows its fail state and the callback is never invoked.
                if (t.data?.datas.isNullOrEmpty()) {
                    view.showMonitorListFail()
                    return
                }
                requestCallback.success(t)
            }

            override fun onError(msg: String) {
                // On error the callback is not called and showMonitorListFail is not used; only a
                // toast reports the message.
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }
}
