/*
 * Drives the confirmation screen. It loads a list of NewSale records and posts three actions
 * (postPuConfirm, postPuCencle and postPuEnmty) for the ids the view has selected. The list
 * request reports through a RequestCallback passed in by the caller. The three actions report
 * through the view, and each of them ends in showSavePuConfirmSuccess on success, so the view can
 * refresh the same way after any of them. Each action checks the selection first and returns
 * before opening any dialog or making any request.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.PuConfirmContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.NewSale
import java.util.HashMap

class PuConfirmPresenter : BasePresenter<PuConfirmContract.IPuConfirmView>(), PuConfirmContract.IPuConfirmPresenter {
    /**
     * The only key sent is "para", read from the view at call time. This method never opens the
     * loading dialog itself, but it closes the dialog on every outcome.
     */
    override fun getPuConfirmList(requestCallback: RequestCallback<BaseResult<List<NewSale>>>) {
        val formHashMap = HashMap<String, Any>()
        formHashMap["para"] = view.getPara()
        val observable = ApiService.getInstance().getPuConfirmList(formHashMap)
        addSubscribe(observable,object :BaseObserver<BaseResult<List<NewSale>>>(compositeDisposable){
            override fun onSuccess(t: BaseResult<List<NewSale>>) {
                view.hideLoadingDialog()
                // A null or empty list goes to showPuConfirmFail instead, so
                // requestCallback.success only ever receives a non-empty list. An error goes to
                // requestCallback.fail.
                if (t.data==null || t.data!!.isEmpty()){
                    view.showPuConfirmFail()
                }else{
                    requestCallback.success(t)
                }
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
                requestCallback.fail(msg)
            }

        })
    }

    override fun postPuConfirm() {
        // With no ids selected, only a short toast appears and the method returns. No dialog is
        // left open and no request is sent with an empty selection.
        if(view.getIds().isNullOrEmpty()){
            ToastUtil.showShort("请选择车辆")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        val formHashMap = HashMap<String, Any>()
        formHashMap["ids"] = view.getIds()
        val btnObservable = ApiService.getInstance().postPuConfirm(formHashMap)
        addSubscribe(btnObservable, object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showShort("提交成功")
                // The three actions share this same success callback. Only the toast text tells
                // them apart.
                view.showSavePuConfirmSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }

    /**
     * Follows the same steps as postPuConfirm and differs only in the endpoint and the success
     * toast. Any change to the guard or the map should be made in all three actions.
     */
    override fun postPuCencle() {
        if(view.getIds().isNullOrEmpty()){
            ToastUtil.showShort("请选择车辆")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        val formHashMap = HashMap<String, Any>()
        formHashMap["ids"] = view.getIds()
        val btnObservable = ApiService.getInstance().postPuCencle(formHashMap)
        addSubscribe(btnObservable, object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showShort("取消成功")
                view.showSavePuConfirmSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }

    /**
     * Sends the selected ids to postPuEnmty. On error it only shows the message, so the view keeps
     * its selection for a retry.
     */
    override fun postPuEnmty() {
        if(view.getIds().isNullOrEmpty()){
            ToastUtil.showShort("请选择车辆")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        val formHashMap = HashMap<String, Any>()
        formHashMap["ids"] = view.getIds()
        val btnObservable = ApiService.getInstance().postPuEnmty(formHashMap)
        addSubscribe(btnObservable, object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showShort("重出成功")
                view.showSavePuConfirmSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }
}
