/*
 * Loads a page of messages. The page number and size come from the view, search and sort stay
 * empty, and tplId is fixed to "0". The same map goes to UrlHelper and is posted through
 * ApiService, and the result is forwarded to the view's success or failure callback.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.MessageContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.MsgSource
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import java.util.ArrayList
import java.util.HashMap

class MessagePresenter : BasePresenter<MessageContract.IMessageView>(),
        MessageContract.IMessagePresenter {

    override fun getSource() {

        val map: HashMap<String, Any> = HashMap()
        val limit = Limit(view.getPn(), view.getPs())
        val searchList = ArrayList<Any>()
        val sortList = ArrayList<Any>()
        map["limit"] = limit
        map["search"] = searchList
        map["sort"] = sortList
        map["tplId"] = "0"

        UrlHelper.getSourceObservable("POST", "/msg-manage/my/msg", map)
        addSubscribe(ApiService.getInstance().postMsgList(map), object : BaseObserver<BaseResult<MsgSource>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<MsgSource>) {
                // The data field is unwrapped with !!, so the view receives the MsgSource itself
                // rather than the BaseResult wrapper.
                view.showSourceSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                // On error the message is toasted before the view is told to show its failure
                // state.
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }
}
