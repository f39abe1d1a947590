/*
 * Loads a list of entries using the view's "para" value, and sends the ids the view has selected
 * to one of three endpoints. The three post methods follow one pattern: show a toast and stop when
 * no ids are selected, otherwise show the loading dialog and send {"ids": ids}. On success they
 * hide the dialog, show their own toast and call showSaveNewSalesSuccess; on error they hide the
 * dialog and show the message.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.NewSalesContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.NewSale

class NewSalesPresenter:BasePresenter<NewSalesContract.INewSalesView>(), NewSalesContract.INewSalesPresenter{
    /**
     * This method does not open the loading dialog but closes it on both outcomes. A null or empty
     * list goes to showNewSalesListFail, so requestCallback only ever receives a non-empty list.
     */
    override fun getNewSalesList(requestCallback: RequestCallback<BaseResult<MutableList<NewSale>>>) {
        val map = hashMapOf<String,Any?>()
        map["para"]=view.getPara()
        val observable = ApiService.getInstance().getNewSalesList(map)
        addSubscribe(observable,object :BaseObserver<BaseResult<MutableList<NewSale>>>(compositeDisposable){
            override fun onSuccess(t: BaseResult<MutableList<NewSale>>) {

                view.hideLoadingDialog()
                if (t.data.isNullOrEmpty()){
                    view.showNewSalesListFail()

                }else{
                    requestCallback.success(t)
                }
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }

        })

    }

    override fun postNewSale() {
        // A null or empty id list stops the request before any dialog is shown, so there is
        // nothing to hide.
        if (view.getIds() == null||view.getIds()!!.isEmpty()){
            ToastUtil.showShort("请选择车辆")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map= hashMapOf<String,Any?>()
        map["ids"]=view.getIds()
        // Differs from postCencle and postEnmty only in the endpoint and the success toast.
        val call= ApiService.getInstance().postNewSale(map)
        addSubscribe(call,object :BaseObserver<BaseResult<Any>>(compositeDisposable){
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showShort("提交成功")
                view.showSaveNewSalesSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }

        })
    }

    override fun postCencle() {
        if (view.getIds() == null||view.getIds()!!.isEmpty()){
            ToastUtil.showShort("请选择车辆")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map= hashMapOf<String,Any?>()
        map["ids"]=view.getIds()
        // Uses the same {"ids": ids} body as postNewSale, sent to the cancel endpoint.
        val call= ApiService.getInstance().postCencle(map)
        addSubscribe(call,object :BaseObserver<BaseResult<Any>>(compositeDisposable){
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showShort("取消成功")
                view.showSaveNewSalesSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }

        })
    }

    override fun postEnmty() {
        if (view.getIds() == null||view.getIds()!!.isEmpty()){
            ToastUtil.showShort("请选择车辆")
            return
        }
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map= hashMapOf<String,Any?>()
        map["ids"]=view.getIds()
        // Uses the same {"ids": ids} body, and a successful call also ends in
        // showSaveNewSalesSuccess.
        val call= ApiService.getInstance().postEnmty(map)
        addSubscribe(call,object :BaseObserver<BaseResult<Any>>(compositeDisposable){
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showShort("空出成功")
                view.showSaveNewSalesSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }

        })
    }
}
