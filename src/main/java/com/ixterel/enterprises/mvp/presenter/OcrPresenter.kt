/*
 * Sends a caller-built OCR body to the server through ApiService and reports the result to the
 * view. A loading dialog that cannot be cancelled opens before the request, and both outcomes
 * close it.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.OcrContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import java.util.HashMap

class OcrPresenter : BasePresenter<OcrContract.IOcrView>(), OcrContract.IOcrPresenter{
    override fun post(body: HashMap<String, Any>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        val observable = ApiService.getInstance().postOcr(body)
        addSubscribe(observable, object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                // The page closes only after the server accepts the body. On error, the message is
                // shown as a toast and the page stays open, so the user can submit again.
                view.closePage()
            }
            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }
}
