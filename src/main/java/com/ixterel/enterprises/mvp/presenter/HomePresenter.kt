/*
 * Requests the authority menu list from ApiService and routes the outcome to the home view: the
 * full list goes to the success callback, while an error triggers the view's failure callback plus
 * a long toast with the message.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.HomeContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu

class HomePresenter : BasePresenter<HomeContract.IHomeView>(),
    HomeContract.IHomePresenter {


    override fun getAuthorityMenu() {

        // The observer receives the presenter's compositeDisposable, so this subscription is
        // tracked alongside the others.
        addSubscribe(ApiService.getInstance().getAuthorityMenu(), object : BaseObserver<List<AuthorityMenu>>(compositeDisposable) {
            override fun onSuccess(t: List<AuthorityMenu>) {
                view.showAuthorityMenuSuccess(t)
            }

            override fun onError(msg: String) {
                view.showAuthorityMenuFail()
                ToastUtil.showLong(msg)
            }
        })
    }
}
