/*
 * Loads box areas, storage locations and call-car lists from ApiService and submits call-car
 * requests for the call-car view. Each request puts its inputs in a map under "param" plus
 * request-specific keys and subscribes through addSubscribe with an observer tied to the
 * presenter's composite disposable. Every observer hides the loading dialog on success and on
 * error, and an error only shows its message as a long toast.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.CallCarContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.CallCar
import com.ixterel.enterprises.mvp.model.entity.Inventory

class CallCarPresenter : BasePresenter<CallCarContract.ICallCarView>(),
    CallCarContract.ICallCarPresenter {

    /*
    * 获取箱区
    * */
    override fun getInventory(buttonUrls: String?) {
        val map = HashMap<String, String?>()
        map["param"] = buttonUrls
        addSubscribe(
            ApiService.getInstance().getInventory(map),
            object : BaseObserver<BaseResult<List<Inventory>>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<List<Inventory>>) {
                    view.hideLoadingDialog()
                    // A null list and an empty list are treated alike: the user gets a toast and
                    // showInventory is not called, so the view keeps whatever it showed before.
                    if (t.data.isNullOrEmpty()) {
                        ToastUtil.showLong("未查到对应信息")
                        return
                    }
                    // The !! cannot fail because the check above already returned on null; the
                    // view receives a mutable copy.
                    view.showInventory(t.data!!.toMutableList())
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            }
        )
    }


    /*
    * 获取货位
    * */
    override fun getWareHouse(buttonUrls: String?) {
        val map = HashMap<String, String?>()
        map["param"] = buttonUrls
        addSubscribe(
            ApiService.getInstance().getWareHouse(map),
            object : BaseObserver<BaseResult<List<Inventory>>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<List<Inventory>>) {
                    view.hideLoadingDialog()
                    // The same empty-result rule as getInventory applies: nothing reaches
                    // showWareHouse when the list is null or empty.
                    if (t.data.isNullOrEmpty()) {
                        ToastUtil.showLong("未查到对应信息")
                        return
                    }
                    view.showWareHouse(t.data!!.toMutableList())
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            }
        )
    }

    /*
    * 获取叫车列表
    * */
    override fun getCallCarList(
        buttonUrls: String?,
        invCode: String?,
        requestCallback: RequestCallback<BaseResult<List<CallCar>>>
    ) {
        val map = HashMap<String, String?>()
        map["param"] = buttonUrls
        // invCode goes under "invId", the same key postCallCar uses for the inventory id it reads
        // from the view.
        map["invId"] = invCode
        addSubscribe(
            ApiService.getInstance().getCallCarList(map),
            object : BaseObserver<BaseResult<List<CallCar>>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<List<CallCar>>) {
                    view.hideLoadingDialog()
                    // Unlike the two lookups, the result is passed on even when its data is null
                    // or empty, so the callback must handle that case; on error the callback is
                    // never called.
                    requestCallback.success(t)
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            }
        )
    }

    /*
    * 提交数据
    * */
    override fun postCallCar(buttonUrls: String?) {
        // The dialog opens before the view getters are read, and both outcomes below close it.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        // invId, wareId and num are read from the view at the moment of submission; the presenter
        // keeps none of them.
        map["invId"] = view.getInvId()
        map["wareId"] = view.getWareId()
        map["num"] = view.getNum()
        map["param"] = buttonUrls
        addSubscribe(
            ApiService.getInstance().postCallCar(map),
            object : BaseObserver<BaseResult<Any?>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<Any?>) {
                    view.hideLoadingDialog()
                    // The response body is ignored, so any success result counts as a saved call.
                    view.showSaveCallCarSuccess()
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            }
        )
    }

}
