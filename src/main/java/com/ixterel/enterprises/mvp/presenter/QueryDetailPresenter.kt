/*
 * Loads a form template, its field-linkage rules and its source data for a query detail screen,
 * and also sends sample and button actions. Every request takes its inputs from the view (dataMap,
 * onPageTemplate, participateList, template). It is registered through addSubscribe with a
 * BaseObserver tied to the shared compositeDisposable. Results go back through view callbacks, and
 * most failures also show the error message as a long toast. getSource reads view.template and
 * view.participateList, so the view must already hold both when it is called.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.QueryDetailContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

import io.reactivex.Observable

class QueryDetailPresenter : BasePresenter<QueryDetailContract.IQueryDetailView>(), QueryDetailContract.IQueryDetailPresenter {

    override fun getTemplatess() {
        // A missing key still gives a string, because Kotlin's null.toString() returns "null", and
        // that text is sent as the id.
        val weighSubId = view.dataMap["weighSubId"].toString()
        addSubscribe(ApiService.getInstance().getTemplatess(weighSubId), object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }
        })
    }

    override fun getTemplates() {
        val formatIds = view.dataMap["formatIds"].toString()
        addSubscribe(ApiService.getInstance().getTemplates(formatIds), object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }
        })
    }

    override fun getTemplate() {
        val params: HashMap<String, Any> = HashMap()
        // Only the first sub-entry is used, so this throws if listSubList is null or empty; the
        // params map is sent empty.
        val cgFormatResId = view.onPageTemplate.listSubList!![0].cgFormatResId
        addSubscribe(ApiService.getInstance().getTemplate(cgFormatResId, params), object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }
        })
    }

    override fun getParticipate() {
        // Like getTemplate, this relies on listSubList having a first element and sends that
        // entry's id.
        addSubscribe(ApiService.getInstance().getParticipate1(view.onPageTemplate.listSubList!![0].id), object : BaseObserver<BaseResult<MutableList<Access>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<MutableList<Access>>) {
                view.showParticipateSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showParticipateFail()
            }
        })
    }

    override fun getSourcess() {
        val weighSubId = view.dataMap["weighSubId"].toString()
        addSubscribe(ApiService.getInstance().getSourcess(weighSubId), object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                // A response with a "list" key is unwrapped into rows, so {"list":[{..},{..}]}
                // reaches the view as two maps; any other response, such as {"name":"x"}, goes to
                // the single-map overload whole.
                if (t.data!!.containsKey("list")) {
                    view.showSourceSuccess(t.data!!["list"] as MutableList<HashMap<String, Any>>?)
                } else {
                    view.showSourceSuccess(t.data!!)
                }
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }

    override fun getSources() {
        // Same handling as getSourcess, but keyed by the "id" entry of dataMap instead of
        // weighSubId.
        val id = view.dataMap["id"].toString()
        addSubscribe(ApiService.getInstance().getSources(id), object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                if (t.data!!.containsKey("list")) {
                    view.showSourceSuccess(t.data!!["list"] as MutableList<HashMap<String, Any>>?)
                } else {
                    view.showSourceSuccess(t.data!!)
                }
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }

    override fun handheldBtnSampleInterface(cardStr: String?, menu: Menu) {
        val params: HashMap<String, Any> = HashMap()
        val entity: HashMap<String, Any?> = HashMap()
        // The request body is {"entity": {...}}; entity is filled in place after being put here,
        // so the map already holds every field when the request is sent.
        params["entity"] = entity

        view.getdataLists().forEach {
            // An empty childList gives the range 0..-1, which has no steps, so that group adds
            // nothing.
            for (i in 0..it.childList.size - 1) {
                val fieldSub = it.childList[i]

                if (!fieldSub.fieldName.isNullOrEmpty()) {
                    // Required visible fields must be filled in before submitting
                    if (fieldSub.irequired && fieldSub.ishow && !fieldSub.ihidden && fieldSub.submitValue.isNullOrEmpty()) {
                        ToastUtil.showLong(fieldSub.fieldExplain + "不能为空")
                        // forEach is inline, so this return leaves handheldBtnSampleInterface
                        // itself; no request is sent, and the toast names only the first missing
                        // field found.
                        return
                    }

                    // Fields from all groups share one map, so a later field with the same
                    // fieldName overwrites an earlier one.
                    entity[fieldSub.fieldName!!] = fieldSub.submitValue
                }
            }
        }
        // A null card string is stored as a null cardCode rather than being left out.
        entity["cardCode"] = cardStr?.toUpperCase()
        entity["sampleFlag"] = "1"

        // The HTTP method and URL come from the menu's buttonUrls, so the same code can target
        // whichever endpoint the menu names.
        val btnInfo = MenuHelper.getBtnInfo(menu.buttonUrls)
        addSubscribe(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, params), object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                view.showCaiyangSucces()
            }

            // On failure only the toast appears; unlike the other requests, the view gets no
            // callback.
            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
            }
        })
    }

    override fun getSource() {
        val params: HashMap<String, Any> = HashMap()
        if (!view.participateList.isNullOrEmpty()) {
            val searchList: MutableList<Search> = ArrayList()
            view.participateList.forEach {
                // Each link maps a local value onto a remote filter. If fieldSub1 is "carNo" with
                // dataMap carNo="A1" and fieldSub2 is "plateNo", the filter is
                // Search("plateNo","eq","A1"). A non-String value under that key makes the cast
                // throw.
                searchList.add(Search(it.fieldSub2?.fieldName, "eq", view.dataMap[it.fieldSub1?.fieldName] as String?))
            }
            // With a null or empty participateList, no "search" key is added and the source is
            // queried unfiltered.
            params["search"] = searchList
        }
        // The endpoint and method come from the current template's resUrl and resMethod instead of
        // a fixed ApiService call.
        addSubscribe(UrlHelper.getSourceMapObservable(view.template.resMethod, view.template.resUrl, params), object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                if (t.data!!.containsKey("list")) {
                    view.showSourceSuccess(t.data!!["list"] as MutableList<HashMap<String, Any>>?)
                } else {
                    view.showSourceSuccess(t.data!!)
                }
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }

    override fun btnInterface(observable: Observable<BaseResult<HashMap<String, Any>>>) {
        // The loading dialog opens before subscribing, and both callbacks close it, so it does not
        // stay up after the request finishes.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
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
     * Works like the other overload, except that the caller's callback receives the full result or
     * the message instead of the view, and success shows no toast.
     */
    override fun btnInterface(observable: Observable<BaseResult<HashMap<String, Any>>>, requestCallback: RequestCallback<BaseResult<HashMap<String, Any>>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                requestCallback.success(t)
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
                requestCallback.fail(msg)
            }
        })
    }
}
