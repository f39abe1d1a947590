/*
 * Runs an observable supplied by the caller that yields a PhotoList, and passes the unwrapped data
 * to the view. The caller picks the request, so this presenter can serve any endpoint with that
 * result type. The presenter only handles the loading dialog and the reporting of the result.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.PhotoInfoContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.PhotoList
import io.reactivex.Observable

class PhotoInfoPresenter : BasePresenter<PhotoInfoContract.IPhotoInfoView>(), PhotoInfoContract.IPhotoInfoPresenter{
    override fun btnInterface(observable: Observable<BaseResult<PhotoList>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        addSubscribe(observable, object : BaseObserver<BaseResult<PhotoList>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<PhotoList>) {
                view.hideLoadingDialog()
                // The data is unwrapped with !! before it reaches showPhotoSuccess, so the view
                // always receives a non-null PhotoList. Errors only close the dialog and show the
                // message, which leaves the view's content unchanged.
                view.showPhotoSuccess(t.data!!)
            }
            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }
}
