/*
 * Presenter for a handheld detail screen: it loads a page template, participation links and source
 * records, and submits form sections to endpoints taken from menu button configuration. Each
 * request is an RxJava observable registered through addSubscribe with a BaseObserver bound to
 * compositeDisposable, and each callback reports back to the view. The form state lives on the
 * view and is read at call time: dataList sections with their childList fields, mainTabMap,
 * subTabMapList, dataMap and participateList. getSource reads view.template and
 * view.participateList, so the view must hold these before it is called.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.HandheldDetailContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

import io.reactivex.Observable

import rxhttp.wrapper.utils.GsonUtil

/**
 * Every submit method applies the same required-field rule. A field blocks submission when it is
 * irequired, shown (ishow), not ihidden, and its submitValue is null or empty. The first such
 * field stops the method with a toast built from its fieldExplain, and no request is sent.
 */
class HandheldDetailPresenter: BasePresenter<HandheldDetailContract.IHandheldDetailView>(), HandheldDetailContract.IHandheldDetailPresenter {

    override fun getTemplate() {
        val param = HashMap<String, Any>()
        // Only the first entry of the page template's listSubList is used. Its cgFormatResId
        // selects the template, and the request sends an empty parameter map.
        val subformat = view.getOnPageTemplate().listSubList!![0]
        val cgFormatResId = subformat.cgFormatResId
        addSubscribe(ApiService.getInstance().getTemplate(cgFormatResId, param), object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(result: BaseResult<Template>) {
                view.showTemplateSuccess(result.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }
        })
    }

    override fun getParticipate() {
        val subFormat = view.getOnPageTemplate().listSubList!![0]
        // The participation list is requested by the id of that same first sub-format entry. The
        // success path passes result.data with a non-null assertion.
        addSubscribe(ApiService.getInstance().getParticipate1(subFormat.id), object : BaseObserver<BaseResult<MutableList<Access>>>(compositeDisposable) {
            override fun onSuccess(result: BaseResult<MutableList<Access>>) {
                view.showParticipateSuccess(result.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showParticipateFail()
            }
        })
    }

    override fun getSource() {
        val param = HashMap<String, Any>()
        // The filter is optional. With no participation entries, the request carries only the
        // limit.
        param["limit"] = Limit(1, 1)
        if (!view.participateList.isNullOrEmpty()) {
            val search: MutableList<Search> = mutableListOf()
            // Each Access pairs a view-side field (fieldSub1) with a source-side field
            // (fieldSub2). For example, entries a→x and b→y with dataMap a="1", b="2" give the
            // clauses x eq "1" and y eq "2".
            for (access in view.participateList) {
                val resFieldName = access.fieldSub2?.fieldName
                val jsFieldName = access.fieldSub1?.fieldName
                val value = view.dataMap[jsFieldName]
                search.add(Search(resFieldName, "eq", value as String?))
            }
            // All clauses are wrapped in one "or" Search, so a record matching any pair qualifies.
            param["search"] = arrayListOf(Search("or", search))
        }
        addSubscribe(UrlHelper.getSourceMapObservable(view.template.resMethod, view.template.resUrl, param), object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                // Paged responses carry their rows under "list", and only that list is passed on.
                // Any other response map goes to the view whole, through a different
                // showSourceSuccess overload.
                if (result.data!!.contains("list")) {
                    view.showSourceSuccess(result.data!!["list"] as MutableList<HashMap<String, Any>>?)
                } else {
                    view.showSourceSuccess(result.data!!)
                }
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }

    /**
     * The caller builds the observable. barcodeStr is only handed back to the view on success so
     * that it knows which scan was confirmed.
     */
    override fun checkData(barcodeStr: String?, observable: Observable<BaseResult<HashMap<String, Any>>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                view.showCheckDataSuccess(barcodeStr)
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }
        })
    }

    /**
     * Fields of the first section go into the entity; the main table values and the
     * selected weigh row are merged into a single sub entity.
     */
    override fun handheldBtnInterface(parentPosition: Int, subBut: String) {
        // The loading dialog is shown first, so every validation early return below has to hide it
        // again.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val paramA = HashMap<String, Any>()
        val paramBA = HashMap<String?, Any?>()
        val paramBB = HashMap<String, Any?>()
        paramA["entity"] = paramBA

        // Section 0 fills the entity. Its regCode field is not copied under its own name: it
        // becomes a one-item regCodes list and sets confirmSubBut to the chosen button.
        for (sub in view.dataList[0].childList) {
            if (sub.fieldName == "regCode") {
                paramBA["confirmSubBut"] = subBut
                paramBA["regCodes"] = arrayListOf(sub.submitValue)
            } else {
                if (sub.irequired && sub.ishow && !sub.ihidden && sub.submitValue.isNullOrEmpty()) {
                    ToastUtil.showLong(sub.fieldExplain + "不能为空")
                    view.hideLoadingDialog()
                    return
                }
                paramBA[sub.fieldName] = sub.submitValue
            }
        }

        // Section parentPosition pairs with element parentPosition - 1 of confirmWeighSubVoList;
        // for example, section 1 uses row 0. paramB is that row's own map, so the writes below
        // change the list held in mainTabMap.
        val paramBs = view.mainTabMap?.get("confirmWeighSubVoList") as MutableList<HashMap<String, Any?>>?
        val paramB = paramBs?.get(parentPosition - 1)
        // A validation failure here returns after earlier fields of this section have already been
        // written into paramB.
        for (sub in view.dataList[parentPosition].childList) {
            if (!sub.fieldName.isNullOrEmpty()) {
                if (sub.irequired && sub.ishow && !sub.ihidden && sub.submitValue.isNullOrEmpty()) {
                    ToastUtil.showLong(sub.fieldExplain + "不能为空")
                    view.hideLoadingDialog()
                    return
                }
                paramB?.set(sub.fieldName!!, sub.submitValue)
            }
        }
        // The order of these merges matters. The row's keys are put after mainTabMap's, so a key
        // present in both takes the row's value (mainTabMap weight 10, row weight 12 → 12).
        view.mainTabMap?.let {
            paramBB.putAll(it)
        }
        paramB?.let {
            paramBB.putAll(it)
        }
        paramA["entitysub"] = arrayListOf(paramBB)

        // The endpoint comes from the "siteOperation" menu in the page template's menuList, not
        // from a menu passed in by the caller.
        val menu = MenuHelper.getMenu("siteOperation", view.getOnPageTemplate().menuList)
        val btnInfo = MenuHelper.getBtnInfo(menu?.buttonUrls)
        addSubscribe(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, paramA),
                object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                    override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                        view.hideLoadingDialog()
                        ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                        view.showHandheldBtnInterfaceSuccess()
                    }

                    override fun onError(msg: String) {
                        view.hideLoadingDialog()
                        ToastUtil.showLong(msg)
                    }

                }
        )
    }

    /**
     * No loading dialog is used here, so the validation return only shows a toast.
     */
    override fun handheldBtnSampleInterface(cardStr: String?, menu: Menu) {
        val paramA = HashMap<String, Any>()
        val paramBA = HashMap<String?, Any?>()
        paramA["entity"] = paramBA
        // The card code is upper-cased, and a null card stays null. sampleFlag is always "1".
        paramBA["cardCode"] = cardStr?.toUpperCase()
        paramBA["sampleFlag"] = "1"
        // Every section is flattened into one entity. A field name that appears in more than one
        // section keeps the value from the later section.
        for (subList in view.dataList) {
            for (sub in subList.childList) {
                if (!sub.fieldName.isNullOrEmpty()) {
                    if (sub.irequired && sub.ishow && !sub.ihidden && sub.submitValue.isNullOrEmpty()) {
                        ToastUtil.showLong(sub.fieldExplain + "不能为空")
                        return
                    }
                    paramBA[sub.fieldName] = sub.submitValue
                }
            }
        }
        // The endpoint comes from the caller's menu, and the success toast uses that menu's title.
        val btnInfo = MenuHelper.getBtnInfo(menu.buttonUrls)
        addSubscribe(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, paramA),
                object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                    override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                        ToastUtil.showLong(menu.title + "成功")
                    }

                    override fun onError(msg: String) {
                        ToastUtil.showLong(msg)
                    }

                }
        )
    }

    /**
     * The error is toasted and then also passed to requestCallback.fail. Callers that show it
     * again will display it twice.
     */
    override fun btnInterfaces(observable: Observable<BaseResult<HashMap<String, Any>>>, requestCallback: RequestCallback<BaseResult<HashMap<String, Any>>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                requestCallback.success(result)
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
                requestCallback.fail(msg)
            }

        })
    }

    /**
     * After a success, the page closes unless the template's iskip is true.
     */
    override fun btnInterface(observable: Observable<BaseResult<HashMap<String, Any>>>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                if (!view.template.iskip){
                    view.closePage()
                }
            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }

        })
    }

    override fun saveData() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val paramA = HashMap<String, Any>()
        val paramBA = HashMap<String?, Any?>()
        val paramBB = HashMap<String, Any?>()
        val paramC = arrayListOf<Any>()
        paramA["entity"] = paramBA
        paramA["entityex"] = paramBB
        paramA["entitysub"] = paramC
        // The entity starts as a copy of mainTabMap. Section 0 fields written later override keys
        // with the same name.
        view.mainTabMap?.let {
            paramBA.putAll(it)
        }
        // regCodes is always a one-item list. It holds mainTabMap's regCode, or null when it is
        // missing.
        paramBA["regCodes"] = arrayListOf(view.mainTabMap?.get("regCode"))
        for (i in view.dataList.indices) {
            val subList = view.dataList[i]
            val paramCA = HashMap<String?, Any?>()
            // Section i starts from subTabMapList[i - 1], so section 1 uses entry 0; section 0 has
            // no sub-table entry.
            if (i != 0) {
                view.subTabMapList?.get(i - 1)?.let { paramCA.putAll(it) }
            }
            for (sub in subList.childList) {
                if (!sub.fieldName.isNullOrEmpty()) {
                    if (sub.irequired && sub.ishow && !sub.ihidden && sub.submitValue.isNullOrEmpty()) {
                        ToastUtil.showLong(sub.fieldExplain + "不能为空")
                        view.hideLoadingDialog()
                        return
                    }
                    if (i == 0) {
                        paramBA[sub.fieldName] = sub.submitValue
                    } else {
                        paramCA[sub.fieldName] = sub.submitValue
                    }
                }
            }
            // Sections that produce no keys are left out of entitysub. As a result, entitysub
            // positions can differ from dataList indices.
            if (paramCA.isNotEmpty()) {
                paramC.add(paramCA)
            }
        }
        // entityex carries the view's weigh value and a fixed prefix string.
        paramBB["weigh"] = view.getWeigh()
        paramBB["prefix"] = "0400"

        val btnInfo = MenuHelper.getBtnInfo(view.menu.buttonUrls)
        addSubscribe(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, paramA),
                object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                    override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                        view.hideLoadingDialog()
                        // A response code of "R2222" leaves the page open and shows result.msg in
                        // a dialog. Any other success shows a toast and closes the page.
                        if (result.code == "R2222") {
                            view.showTisDialogSuccess(result.msg)
                        } else {
                            ToastUtil.showLong(view.getStringXml(R.string.operation_success))
                            view.closePage()
                        }
                    }

                    override fun onError(msg: String) {
                        view.hideLoadingDialog()
                        ToastUtil.showLong(msg)
                    }

                }
        )
    }

    override fun saveDatas() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val paramA = HashMap<String, Any>()
        val paramBA = HashMap<String?, Any?>()
        val paramBB = HashMap<String, Any?>()
        val paramC = arrayListOf<Any>()
        paramA["entity"] = paramBA
        paramA["entityex"] = paramBB
        paramA["entitysub"] = paramC
        view.mainTabMap?.let { paramBA.putAll(it) }
        paramBA["regCodes"] = arrayListOf(view.mainTabMap?.get("regCode"))
        // This builds the same payload as saveData. It also sets confirmSubBut to "CONFIRM_AGAIN"
        // before the sections are merged, so a section field with that name would replace it.
        paramBA["confirmSubBut"] = "CONFIRM_AGAIN"
        for (i in view.dataList.indices) {
            val subList = view.dataList[i]
            val paramCA = HashMap<String?, Any?>()
            if (i != 0) {
                view.subTabMapList?.get(i - 1)?.let { paramCA.putAll(it) }
            }
            for (sub in subList.childList) {
                if (!sub.fieldName.isNullOrEmpty()) {
                    if (sub.irequired && sub.ishow && !sub.ihidden && sub.submitValue.isNullOrEmpty()) {
                        ToastUtil.showLong(sub.fieldExplain + "不能为空")
                        view.hideLoadingDialog()
                        return
                    }
                    if (i == 0) {
                        paramBA[sub.fieldName] = sub.submitValue
                    } else {
                        paramCA[sub.fieldName] = sub.submitValue
                    }
                }
            }
            if (paramCA.isNotEmpty()) {
                paramC.add(paramCA)
            }
        }
        paramBB["weigh"] = view.getWeigh()
        paramBB["prefix"] = "0400"

        // The full request JSON is written through FileUtil.e before it is sent.
        FileUtil.e("entityex", GsonUtil.toJson(paramA))

        val btnInfo = MenuHelper.getBtnInfo(view.menu.buttonUrls)
        addSubscribe(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, paramA),
                object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                    // Unlike saveData, there is no check on the response code: every success
                    // closes the page after a short toast.
                    override fun onSuccess(result: BaseResult<HashMap<String, Any>>) {
                        view.hideLoadingDialog()
                        ToastUtil.showShort(view.getStringXml(R.string.operation_success))
                        view.closePage()
                    }

                    override fun onError(msg: String) {
                        view.hideLoadingDialog()
                        ToastUtil.showLong(msg)
                    }

                }
        )
    }

}
