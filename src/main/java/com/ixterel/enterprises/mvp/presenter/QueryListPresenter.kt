package com.ixterel.enterprises.mvp.presenter

import android.annotation.SuppressLint
import android.util.Log

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.QueryListContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.BtnInfo
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Sort
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

import io.reactivex.Observable

import java.util.Locale

/**
 * Presenter for the query list screen. It loads the LIST template for the authority menu, builds
 * search/sort/limit parameters from the view's state, and runs button requests. All subscriptions
 * go into the shared composite disposable.
 */
class QueryListPresenter : BasePresenter<QueryListContract.IQueryListView>(),
    QueryListContract.IQueryListPresenter {

    @SuppressLint("CheckResult")
    override fun getTemplate() {
        val menuId = getView().getAuthorityMenu().id
        val params = HashMap<String, Any?>()
        // A template request is identified by list format, APP model flag and the authority menu's
        // id.
        params["formatType"] = "LIST"
        params["modelFlag"] = "APP"
        params["menuId"] = menuId
        addSubscribe(ApiService.getInstance().getTemplate(params),
            object : BaseObserver<BaseResult<Template>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    ToastUtil.showLong(msg)
                    getView().showTemplateFail()
                }

                override fun onSuccess(data: BaseResult<Template>) {
                    // data.data!! throws when the response carries no payload.
                    getView().showTemplateSuccess(data.data!!)
                }
            })
    }

    @SuppressLint("CheckResult")
    override fun getSource() {
        val params = HashMap<String, Any?>()
        params["tplId"] = getView().getTemplate().id
        val searchs = ArrayList<Search>()
        val orders = ArrayList<Sort>()
        params["limit"] = Limit(getView().getPn(), getView().getPs())
        // Type 0 builds a flat list from the form selections plus filter-text matches. Any other
        // type builds the status-based grouped search below.
        if (getView().getTypes() == 0) {
            val formSubList = getView().getdataLists()
            formSubList.forEach { subField ->
                if (!subField.submitValue.isNullOrEmpty()) {//搜索下拉框选择
                    // detailsUrl selects the comparison. SELECT and BOOLEAN use exact "eq", the
                    // two range boxes become ge/le pairs, and everything else uses "like".
                    when (subField.detailsUrl) {
                        "SELECT" -> searchs.add(Search(subField.fieldName, "eq", subField.submitValue, subField.id))
                        "BOOLEAN" -> searchs.add(Search(subField.fieldName, "eq", subField.submitValue, subField.id))
                        "TIME_RANGE_BOX" -> {
                            // submitValue holds "start,end", which become a ge and an le condition
                            // on the same field. A value without a comma (only a start picked)
                            // sends no upper bound.
                            val times = subField.submitValue?.split(",")
                            searchs.add(Search(subField.fieldName, "ge", times!![0], subField.id))
                            searchs.add(Search(subField.fieldName, "le", times.getOrNull(1), subField.id))
                        }
                        "DATA_RANGE_BOX" -> {
                            val times = subField.submitValue?.split(",")
                            searchs.add(Search(subField.fieldName, "ge", times!![0], subField.id))
                            searchs.add(Search(subField.fieldName, "le", times.getOrNull(1), subField.id))
                        }
                        else -> searchs.add(Search(subField.fieldName, "like", subField.submitValue, subField.id))
                    }
                }
            }
            getView().getTemplate().listSubList!!.forEach {
                if (it.idefinedSort) {
                    orders.add(
                        Sort(
                            it.fieldName,
                            it.sortMethod, it.id
                        )
                    )
                }
                // Filter text is applied only to fields marked iallowQuery, and only when it is
                // non-empty.
                if (!getView().getFilterText().isNullOrEmpty() && it.iallowQuery) {//搜索栏搜索
                    searchs.add(Search(it.fieldName, "like", getView().getFilterText(), it.id))
                }
            }
            params["search"] = searchs
        } else {
            var search1: Search? = null
            val formSubList = getView().getTemplate().listSubList!!
            formSubList.forEach {
                // Only the fields ivalidTmp and icheckLevel carry the status filter. "effective"
                // maps to "1", "invalid" to "0", and any other type leaves search1 null. If both
                // fields are present, the later one in listSubList wins.
                if (it.fieldName == "ivalidTmp" || it.fieldName == "icheckLevel") {
                    when (getView().getType()) {
                        "effective" -> {
                            search1 = Search("and", it.fieldName, "eq", "1", it.id)
                        }
                        "invalid" -> {
                            search1 = Search("and", it.fieldName, "eq", "0", it.id)
                        }
                    }
                }

                if (it.idefinedSort) {
                    orders.add(
                        Sort(
                            it.fieldName,
                            it.sortMethod, it.id
                        )
                    )
                }
                if (!getView().getFilterText().isNullOrEmpty() && it.iallowQuery) {//搜索栏搜索
                    searchs.add(Search(it.fieldName, "like", getView().getFilterText(), it.id))
                }
            }
            // In status mode the filter-text matches are wrapped in one "or" group. When a status
            // condition exists, it is placed before that group as a separate "and" entry.
            if (search1 == null) {
                params["search"] = arrayListOf(Search("or", searchs))
            } else {
                params["search"] = arrayListOf(search1, Search("or", searchs))
            }
        }
        params["sort"] = orders
        // The button endpoint is resolved once and cached in btnInfo. Later getSource calls reuse
        // it even if getAuthorityMenu() would now return different buttonUrls. getSource1 and
        // getSource2 resolve their own each time.
        if (btnInfo == null) {
            btnInfo = MenuHelper.getBtnInfo(getView().getAuthorityMenu().buttonUrls)
        }
        addSubscribe(UrlHelper.getSourceObservable(btnInfo?.method, btnInfo?.url, params),
            object : BaseObserver<BaseResult<Source>>(getCompositeDisposable()) {

                override fun onError(msg: String) {
                    ToastUtil.showLong(msg)
                    getView().showSourceFail(2)
                }

                override fun onSuccess(data: BaseResult<Source>) {
                    // The page number in the returned limit is forced to 1 before the view sees
                    // it, whatever page was requested.
                    data.data?.limit?.pn = 1
                    getView().showSourceSuccess(data.data!!)
                }
            })
    }

    @SuppressLint("CheckResult")
    override fun getSource2(dataList: List<FormSub>) {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val params = HashMap<String, Any?>()
        val btnInfoss = MenuHelper.getBtnInfo(getView().getAuthorityMenu().buttonUrls)
        params["tplId"] = getView().getTemplate().id
        // This always asks for the first page of 10 rows and ignores the view's pn/ps. Sorting
        // comes from dataList rather than the template.
        params["limit"] = Limit(1, 10)
        val searchs = ArrayList<Search>()
        val orders = ArrayList<Sort>()
        dataList.forEach { subField ->
            if (!subField.submitValue.isNullOrEmpty()) {//搜索下拉框选择
                when (subField.detailsUrl) {
                    "SELECT" -> searchs.add(Search(subField.fieldName, "eq", subField.submitValue, subField.id))
                    "BOOLEAN" -> searchs.add(Search(subField.fieldName, "eq", subField.submitValue, subField.id))
                    "TIME_RANGE_BOX" -> {
                        // The raw range value is logged at error level before it is split.
                        Log.e("detailsUrl", subField.submitValue.toString())
                        val times = subField.submitValue?.split(",")
                        searchs.add(Search(subField.fieldName, "ge", times!![0], subField.id))
                        searchs.add(Search(subField.fieldName, "le", times.getOrNull(1), subField.id))
                    }
                    "DATA_RANGE_BOX" -> {
                        Log.e("detailsUrl", subField.submitValue.toString())
                        val times = subField.submitValue?.split(",")
                        searchs.add(Search(subField.fieldName, "ge", times!![0], subField.id))
                        searchs.add(Search(subField.fieldName, "le", times.getOrNull(1), subField.id))
                    }
                    else -> searchs.add(Search(subField.fieldName, "like", subField.submitValue, subField.id))
                }
            }
            if (subField.idefinedSort) {
                orders.add(
                    Sort(
                        subField.fieldName,
                        subField.sortMethod, subField.id
                    )
                )
            }
        }
        params["search"] = searchs
        params["sort"] = orders
        addSubscribe(UrlHelper.getSourceObservable(btnInfoss?.method, btnInfoss?.url, params),
            object : BaseObserver<BaseResult<Source>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    ToastUtil.showLong(msg)
                    getView().showSourceFail(2)
                }

                override fun onSuccess(data: BaseResult<Source>) {
                    getView().hideLoadingDialog()
                    getView().showSourceSuccess(data.data!!)
                }
            })
    }

    private var btnInfo: BtnInfo? = null

    @SuppressLint("CheckResult")
    override fun handheldBtnSampleInterface(cardStr: String?, menu: Menu) {
        val params = java.util.HashMap<String, Any>();
        val entity = java.util.HashMap<String, Any?>();
        params["entity"] = entity
        // cardCode is upper-cased with the default locale. A null cardStr stays null in the
        // entity.
        entity["cardCode"] = cardStr?.uppercase(Locale.getDefault())
        entity["sampleFlag"] = "1"
        getView().getdataLists().forEach { subField ->
            subField.childList.forEach { child ->
                when (child.fieldName.isNullOrEmpty()) {
                    false -> {
                        // A required child that is shown and not hidden must have a value.
                        // Otherwise a toast names it and return leaves handheldBtnSampleInterface
                        // entirely, so no request is sent.
                        if (child.irequired && child.ishow && !child.ihidden) {
                            if (child.submitValue.isNullOrEmpty()) {
                                ToastUtil.showLong(child.fieldExplain + "不能为空");
                                return
                            }
                        }
                        // A later child with the same fieldName overwrites the earlier value.
                        entity.put(child.fieldName!!, child.submitValue)

                    }
                    else -> {}
                }
            }

        }
        val btnInfoss = MenuHelper.getBtnInfo(menu.buttonUrls)
        addSubscribe(
            UrlHelper.getBtnObservable(btnInfoss.method, btnInfoss.url, params),
            object : BaseObserver<BaseResult<java.util.HashMap<String, Any>>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    ToastUtil.showLong(msg);
                }

                override fun onSuccess(data: BaseResult<java.util.HashMap<String, Any>>) {
                    ToastUtil.showLong(menu.title + "成功");
                }
            })
    }


    @SuppressLint("CheckResult")
    override fun getSource1() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val params = HashMap<String, Any?>()
        val btnInfos = MenuHelper.getBtnInfo(getView().getAuthorityMenu().buttonUrls)
        params["tplId"] = getView().getTemplate().id
        // Only a single record is requested. Every iallowQuery field gets a "like" on the filter
        // text, with no check for empty text.
        params["limit"] = Limit(1, 1)
        val searchs = ArrayList<Search>()
        val orders = ArrayList<Sort>()
       getView().getTemplate().listSubList!!.forEach {
           if (it.iallowQuery){//搜索框搜索
               searchs.add(Search(it.fieldName, "like", getView().getFilterText(), it.id))
           }
            if (it.idefinedSort) {
                orders.add(
                    Sort(
                        it.fieldName,
                        it.sortMethod, it.id
                    )
                )
            }
        }
        params["search"] = arrayListOf(Search("or", searchs))
        params["sort"] = orders
        addSubscribe(
            UrlHelper.getSourceMapObservable(btnInfos.method, btnInfos.url, params),
            object :
                BaseObserver<BaseResult<HashMap<String, Any>>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }

                override fun onSuccess(data: BaseResult<HashMap<String, Any>>) {
                    getView().hideLoadingDialog()
                    // The response is either a page wrapper with a "list" key, whose first element
                    // is shown, or the record map itself. An empty or null list is reported as
                    // showSourceFail(1).
                    if (data.data!!.containsKey("list")) {
                        val datas = data.data!!["list"] as MutableList<HashMap<String, Any>>?
                        if (datas.isNullOrEmpty()){
                            getView().showSourceFail(1)
                        }else{
                            getView().showSourceSuccess(datas[0])
                        }

                    } else {
                        getView().showSourceSuccess(data.data!!)
                    }
                }
            })
    }

    /**
     * 按钮接口
     * @param observable Observable<BaseResult<java.util.HashMap<String, Any>>>
     */
    @SuppressLint("CheckResult")
    override fun btnInterface(observable: Observable<BaseResult<HashMap<String, Any?>>>) {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        addSubscribe(
            observable,
            object :
                BaseObserver<BaseResult<HashMap<String, Any?>>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showLong(msg)
                    getView().showBtnInterfaceFail()
                }

                override fun onSuccess(data: BaseResult<HashMap<String, Any?>>) {
                    getView().hideLoadingDialog()
                    ToastUtil.showLong(getView().getStringXml(R.string.operation_success))
                    getView().showBtnInterfaceSuccess()
                }
            })
    }

    /**
     * 单个按钮接口（如查看图片地址）：失败提示原因，成功时提示 successMsg（为空则不提示），列表不刷新
     */
    @SuppressLint("CheckResult")
    fun btnInterfaceOne(observable: Observable<BaseResult<HashMap<String, Any?>>>, successMsg: String) {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        addSubscribe(
            observable,
            object :
                BaseObserver<BaseResult<HashMap<String, Any?>>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }

                override fun onSuccess(data: BaseResult<HashMap<String, Any?>>) {
                    getView().hideLoadingDialog()
                    if (successMsg.isNotEmpty()) {
                        ToastUtil.showLong(successMsg)
                    }
                }
            })
    }

    /**
     * 按钮接口
     * @param observable Observable<BaseResult<java.util.HashMap<String, Any>>>
     */
    @SuppressLint("CheckResult")
    override fun btnInterface(
        observable: Observable<BaseResult<HashMap<String, Any?>>>,
        requestCallback: RequestCallback<BaseResult<HashMap<String, Any?>>>
    ) {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        addSubscribe(
            observable,
            object :
                BaseObserver<BaseResult<HashMap<String, Any?>>>(getCompositeDisposable()) {
                override fun onError(msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showLong(msg)
                    requestCallback.fail(msg)
                }

                override fun onSuccess(data: BaseResult<HashMap<String, Any?>>) {
                    getView().hideLoadingDialog()
                    requestCallback.success(data)
                }
            })
    }
}
