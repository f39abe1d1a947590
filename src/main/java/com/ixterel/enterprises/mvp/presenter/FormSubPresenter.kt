/*
 * Builds request maps from the form state held by the view and sends them through ApiService,
 * UrlHelper or observables the caller has already built; each result goes back to the view as a
 * success or failure callback, and every error message is shown as a toast. getTemplate loads the
 * form template for the view's detail menu. getSource reads view.template, so it depends on the
 * view already holding a template. The button methods open a loading dialog and close it in both
 * callbacks. handheldBtnInterface also checks required fields and merges the main tab data with
 * the selected row before sending.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.FormSubContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Sort
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

import io.reactivex.Observable

class FormSubPresenter : BasePresenter<FormSubContract.IFormSubView>(), FormSubContract.IFormSubPresenter {

    /**
     * Asks for the template of type FORM with the APP permission flag, keyed by the id of the
     * view's detail menu.
     */
    override fun getTemplate() {
        val map = HashMap<String, Any?>()
        //表单类“FORM“
        map["formatType"] = "FORM"
        //APP权限"APP"
        map["modelFlag"] = "APP"
        //菜单Id
        map["menuId"] = view.detailMenu.id

        val observable = ApiService.getInstance().getTemplate(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }
        })
    }

    /**
     * Each form field with a non-empty name adds its default value under its own field name, and
     * fields flagged idefinedSort add a Sort in list order; for example, fields status (default
     * "1") and date (sorted) produce {tplId, status="1", date=..., sort=[Sort(date, ...)]}.
     */
    override fun getSource() {
        val map = HashMap<String, Any?>()
        map["tplId"] = view.template.id

        val sortList = ArrayList<Sort>()
        view.formSubList.forEach {
            if (!it.fieldName.isNullOrEmpty()) {
                map[it.fieldName!!] = it.defaultValue
            }
            if (it.idefinedSort) {
                sortList.add(Sort(it.fieldName, it.sortMethod, it.id))
            }
        }
        // Set after the loop, so this key replaces any form field named "sort"; tplId is set
        // before the loop, so a field named "tplId" would replace it.
        map["sort"] = sortList

        // The HTTP method and URL come from the loaded template rather than from a fixed
        // ApiService endpoint.
        val observable =
            UrlHelper.getSourceObservable(view.template.resMethod, view.template.resUrl, map)
        addSubscribe(observable, object : BaseObserver<BaseResult<Source>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Source>) {
                view.showSourceSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }

    /**
     * Runs an observable built by the caller and closes the page on success; on error the page
     * stays open so the user can retry.
     */
    override fun btnInterfaces(observable: Observable<BaseResult<HashMap<String, Any>>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        addSubscribe(
            observable,
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                    view.closePage()
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            })
    }

    /**
     * Unlike btnInterfaces, it leaves the page open and tells the view the outcome through
     * showBtnInterfaceSuccess or showBtnInterfaceFail.
     */
    override fun btnInterface(observable: Observable<BaseResult<Any>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(observable, object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Any>) {
                view.hideLoadingDialog()
                ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                view.showBtnInterfaceSuccess()
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
                view.showBtnInterfaceFail()
            }
        })
    }

    /**
     * Sends {entity={confirmSubBut, regCodes}, entitysub=[merged row]} to the endpoint of the site
     * operation menu's button.
     */
    override fun handheldBtnInterface(subBut: String) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        val map = HashMap<String, Any>()
        val entityAttribute = HashMap<String, Any>()
        val entity = HashMap<String, Any?>()
        map["entity"] = entityAttribute

        // Only the first main field named regCode is used; if there is none, the entity map is
        // sent empty.
        for (sub in view.mainList) {
            if (sub.fieldName == "regCode") {
                entityAttribute["confirmSubBut"] = subBut
                entityAttribute["regCodes"] = arrayListOf(sub.submitValue)
                break
            }
        }

        val mainTabMap = view.mainTabMap
        var confirmWeighSubVo: HashMap<String, Any?>? = null
        // cPosition is treated as 1-based, so cPosition 1 selects index 0 of
        // confirmWeighSubVoList.
        val confirmWeighSubVoList =
            mainTabMap?.get("confirmWeighSubVoList") as MutableList<HashMap<String, Any?>>?
        if (confirmWeighSubVoList != null) {
            confirmWeighSubVo = confirmWeighSubVoList[view.cPosition - 1]
        }

        // A required field that is shown, not hidden and has an empty submitValue stops the whole
        // submit before any request, and the dialog opened above is closed; fields earlier in the
        // list have already been written into the row by then.
        view.formSubList.forEach {
            if (!it.fieldName.isNullOrEmpty()) {
                if (it.irequired && it.ishow && !it.ihidden) {
                    if (it.submitValue.isNullOrEmpty()) {
                        ToastUtil.showLong("${it.fieldExplain}不能为空")
                        view.hideLoadingDialog()
                        return
                    }
                }

                // Writes into the row map held inside mainTabMap's list, so the view's own data is
                // changed as well.
                confirmWeighSubVo?.set(it.fieldName!!, it.submitValue)
            }
        }

        // The main tab is copied first and the row second, so on a shared key such as "id" the
        // row's value is the one sent.
        mainTabMap?.let {
            entity.putAll(it)
        }

        confirmWeighSubVo?.let {
            entity.putAll(it)
        }

        map["entitysub"] = arrayListOf(entity)

        val btnInfo = MenuHelper.getBtnInfo(view.siteOperationMenu.buttonUrls)
        val observable = UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, map)
        addSubscribe(observable,
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                    view.closePage()
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            })
    }

    /**
     * Same flow as btnInterfaces: it closes the page on success and only shows a toast on error.
     */
    override fun confirm(observable: Observable<BaseResult<HashMap<String, Any>>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        addSubscribe(
            observable,
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                    view.closePage()
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            })
    }
}
