/*
 * Loads the workbench's authority menu and sends batch menu changes, passing each result back to
 * the view. getAuthorityMenu hands the list straight to the view or reports the failure.
 * BatchUpdate builds one request from the view's add and remove lists and, on success, shows a
 * toast and calls showUpdate so the view can refresh.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.WorkbenchContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseResult

class WorkbenchPresenter : BasePresenter<WorkbenchContract.IWorkbenchView>(), WorkbenchContract.IWorkbenchPresenter {

    override fun getAuthorityMenu() {
        addSubscribe(ApiService.getInstance().getAuthorityMenu(),
            object : BaseObserver<List<AuthorityMenu>>(compositeDisposable) {
                override fun onSuccess(data: List<AuthorityMenu>) {
                    view.showAuthorityMenuSuccess(data)
                }

                // The view is told about the failure before the toast, so it can reset its menu
                // state.
                override fun onError(msg: String) {
                    view.showAuthorityMenuFail()
                    ToastUtil.showLong(msg)
                }
            })
    }

    override fun BatchUpdate() {
        // Both lists are read from the view at call time and go together in one request, under
        // "addIds" and "removeIds".
        val body = hashMapOf<String, Any?>().apply {
            put("addIds", view.getAddList())
            put("removeIds", view.getRemoveList())
        }
        addSubscribe(ApiService.getInstance().getBatchUpdate(body),
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                override fun onSuccess(data: BaseResult<HashMap<String, Any>>) {
                    // Both callbacks hide the loading dialog, so it is dismissed whether the
                    // request succeeds or fails.
                    view.hideLoadingDialog()
                    ToastUtil.showShort(view.getStringXml(R.string.operation_success))
                    view.showUpdate()
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            })
    }
}
