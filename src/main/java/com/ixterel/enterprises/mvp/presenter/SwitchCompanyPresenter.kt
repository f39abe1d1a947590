/*
 * Lists the companies the user can pick and switches the active company. A switch is a chain of
 * three requests, and each one starts only after the previous one succeeds: the switch call, a
 * token refresh through RefreshToken, then a reload of the current company. Only the final success
 * stores the company in UserManager, posts a workbench refresh event and tells the view. A failure
 * at any step closes the loading dialog and shows the message, and every subscription shares the
 * presenter's compositeDisposable.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.SwitchCompanyContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.api.RefreshToken
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Company
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.Limit
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class SwitchCompanyPresenter : BasePresenter<SwitchCompanyContract.ISwitchCompanyView>(), SwitchCompanyContract.ISwitchCompanyPresenter {

    override fun getCompanyList() {
        val params: MutableMap<String, Any> = HashMap()
        // A single fixed Limit is sent, and no further requests are made to fetch more companies.
        params["limit"] = Limit(1, 100)
        val observable = ApiService.getInstance().getCompanyList(params)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<BaseList<Company>>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<BaseList<Company>>) {
                        // If data is null, the safe call passes a null list to the view.
                        view.showCompanyListSuccess(t.getData()?.list)
                    }

                    override fun onError(msg: String) {
                        ToastUtil.showLong(msg)
                        view.showCompanyListFail()
                    }

                }
        )
    }

    override fun switchCompany(id: String?) {
        // The dialog opened here stays up through all three chained requests and is closed by
        // whichever step ends the chain.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val observable: Observable<BaseResult<Any>> = ApiService.getInstance().switchCompany(id)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<Any>) {
                        // After switching, refresh the token before loading the new current company
                        RefreshToken.refreshToken(compositeDisposable, object : RefreshToken.RefreshTokenCallback {
                            override fun success() {
                                val getCurrentCompany = ApiService.getInstance().getCurrentCompany()
                                addSubscribe(
                                        getCurrentCompany,
                                        object : BaseObserver<HashMap<String, Any>>(compositeDisposable) {

                                            override fun onSuccess(map: HashMap<String, Any>) {
                                                view.hideLoadingDialog()
                                                UserManager.getInstance().upDateUserCompany(map)
                                                // The event carries only the code
                                                // "event_refresh_workbench". The default EventBus
                                                // delivers it to subscribers registered for
                                                // EventBean.
                                                val bean = EventBean<Any?>()
                                                bean.setCode("event_refresh_workbench")
                                                EventBus.getDefault().post(bean)
                                                ToastUtil.showLong("切换成功")
                                                view.showCurrentCompanySuccess()
                                            }

                                            override fun onError(msg: String) {
                                                view.hideLoadingDialog()
                                                ToastUtil.showLong(msg)
                                                // A failed reload after a successful switch reports
                                                // through showCompanyListFail, the same callback
                                                // used when loading the list fails.
                                                view.showCompanyListFail()
                                            }

                                        }
                                )
                            }

                            // If the refresh fails, the switch call has already returned success,
                            // but UserManager and the view are not updated. Only the dialog is
                            // closed and msg shown.
                            override fun fail(msg: String?) {
                                view.hideLoadingDialog()
                                ToastUtil.showLong(msg)
                            }
                        })
                    }

                    override fun onError(msg: String) {
                        // If the switch call fails, neither the token refresh nor the company
                        // reload runs.
                        view.hideLoadingDialog()
                        ToastUtil.showLong(msg)
                    }

                }
        )
    }

}
