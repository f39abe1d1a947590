/*
 * Loads the data behind a form field's bottom sheet: the template, participate list, field params,
 * filter template and the source rows. Each request is keyed by the view's form sub, by
 * cgFormatResId or by id. Each result is pushed back to the view, and each failure shows a toast
 * and calls the matching fail callback. getSource builds its query only from state the view
 * already holds: the template, participate list, table values, filter template and filter text. It
 * force-unwraps the template's resSubList, so the template must have been loaded before getSource
 * is called.
 */
package com.ixterel.enterprises.mvp.presenter

import android.text.TextUtils
import com.ixterel.enterprises.BuildConfig
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.BottomSheetContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Sort
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

class BottomSheetPresenter : BasePresenter<BottomSheetContract.IBottomSheetView>(), BottomSheetContract.IBottomSheetPresenter {

    /**
     * Maps field name to template field id and is kept across getSource calls. It supplies the id
     * argument of each Search, and a field name missing from the map gives a null id.
     */
    private val templateFieldIdMap = HashMap<String, String>()

    /**
     * The template is requested with an empty parameter map, and t.data is handed on even when it
     * is null, unlike the other loaders, which force-unwrap it.
     */
    override fun getTemplate() {
        val hashMap: HashMap<String, Any> = hashMapOf()
        val template = ApiService.getInstance().getTemplate(view.getFormSub().cgFormatResId, hashMap)
        addSubscribe(template, object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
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
        val observable = ApiService.getInstance().getParticipate(view.getFormSub().id)
        addSubscribe(observable, object : BaseObserver<BaseResult<List<Access>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<List<Access>>) {
                view.showParticipateSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showParticipateFail()
            }
        })
    }

    override fun getFieldParams() {
        val observable = ApiService.getInstance().getFieldParams(view.getFormSub().id)
        addSubscribe(observable, object : BaseObserver<BaseResult<List<Access>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<List<Access>>) {
                view.showFieldParamsSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showFieldParamsFail()
            }
        })
    }

    override fun getFilterTemplate() {
        val observable = ApiService.getInstance().getFilterTemplate(view.getFormSub().cgFormatResId)
        addSubscribe(observable, object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showFilterTemplateSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showFilterTemplateFail()
            }
        })
    }

    override fun getSource() {
        val hashMap: HashMap<String, Any?> = hashMapOf()
        // The Limit object is built from the view's getPn() and getPs() values.
        hashMap.put("limit", Limit(view.getPn(), view.getPs()))
        val searchList: MutableList<Search> = mutableListOf()
        val orList = mutableListOf<Search>()
        val sortList: MutableList<Sort> = mutableListOf()
        for (resSub in view.getTemplate().resSubList!!) {
            // The map is refilled only while its size differs from the resSubList size. If two
            // resSubs share a fieldName, the map never reaches that size and is refilled on every
            // call, with the later id winning.
            if (templateFieldIdMap.size != view.getTemplate().resSubList!!.size) {
                templateFieldIdMap.put(resSub.fieldName!!, resSub.id!!)
            }
            // Only fields that are shown, not hidden and flagged for defined sort contribute a
            // sort entry, in template order.
            if (resSub.ishow && !resSub.ihidden && resSub.idefinedSort) {
                sortList.add(Sort(resSub.fieldName, resSub.sortMethod, resSub.id))
            }
        }
        // Each participate entry links a field on this form (fieldSub1) to a field in the source
        // (fieldSub2). For example, if a main-table field named in fieldSub1 has the default
        // "A01", the source field from fieldSub2 gets a "like A01" condition. Main-table and
        // child-table fields are both checked, so a name present in both adds two conditions.
        if (view.getParticipateList() != null && view.getParticipateList().isNotEmpty()) {
            for (access in view.getParticipateList()) {
                for (tableSub in view.getMainTableList()) {
                    if (tableSub.fieldName == access.fieldSub1?.fieldName && !tableSub.defaultValue.isNullOrEmpty()) {
                        searchList.add(Search(access.fieldSub2?.fieldName, "like", tableSub.defaultValue, templateFieldIdMap.get(access.fieldSub2?.fieldName)))
                    }
                }
                view.getChildTableList()?.forEach {
                    if (it.fieldName == access.fieldSub1?.fieldName && !it.defaultValue.isNullOrEmpty()) {
                        searchList.add(Search(access.fieldSub2?.fieldName, "like", it.defaultValue, templateFieldIdMap.get(access.fieldSub2?.fieldName)))
                    }
                }
            }
        }
        if (!view.getFilterTemplate()?.paramList.isNullOrEmpty()) {
            for (formSub in view.getFilterTemplate()?.paramList!!) {
                // Hidden params always apply their default as an AND condition, whatever the
                // filter text is.
                if (formSub.ihidden) {
                    if (formSub.fieldType == "BOOLEAN") {
                        // For example, "true" or "1" becomes "1", while any other value, null
                        // included, becomes "0".
                        var value = if (formSub.defaultValue == "1" || formSub.defaultValue == "true") {
                            "1"
                        } else {
                            "0"
                        }
                        searchList.add(Search(formSub.fieldName, "like", value, templateFieldIdMap.get(formSub.fieldName)))
                    } else {
                        // These tokens are replaced by the current user's values, and the result
                        // is written back into formSub. Later calls therefore see the resolved
                        // value instead of the token, and a null user field throws here.
                        when (formSub.defaultValue) {
                            "currentCompanyId()" -> {
                                formSub.defaultValue = UserManager.getInstance().user.currentOrg!!
                            }

                            "currentLoginId()" -> {
                                formSub.defaultValue = UserManager.getInstance().user.user!!
                            }

                            "currentLoginName()" -> {
                                formSub.defaultValue = UserManager.getInstance().user.userName!!
                            }

                            "currentCompanyName()" -> {
                                formSub.defaultValue = UserManager.getInstance().user.currentOrgName!!
                            }
                        }
                        searchList.add(Search(formSub.fieldName, "like", formSub.defaultValue, templateFieldIdMap.get(formSub.fieldName)))
                    }
                } else {
                    // Without filter text, visible params that have defaults become AND
                    // conditions.
                    if (view.getFilterText().isNullOrEmpty()) {
                        if (!formSub.defaultValue.isNullOrEmpty()) {
                            if (formSub.fieldType == "BOOLEAN") {
                                val value = if (formSub.defaultValue == "1" || formSub.defaultValue == "true") {
                                    "1"
                                } else {
                                    "0"
                                }
                                searchList.add(Search(formSub.fieldName, "like", value, templateFieldIdMap.get(formSub.fieldName)))
                            } else if (formSub.fieldType == "DATE") {
                                // A value whose length differs from the one checked is first
                                // converted by TemplateHelper.dateConversions. The converted value
                                // is stored back, so later calls skip the conversion.
                                if (formSub.defaultValue!!.length != 39) {
                                    formSub.defaultValue = TemplateHelper.dateConversions(formSub.defaultValue)
                                }
                                // The value must be a "start,end" pair: "a,b" gives "ge a" and "le
                                // b", and a value without a comma has no index 1 and throws.
                                val formatDate = formSub.defaultValue!!.split(",")
                                searchList.add(Search(formSub.fieldName, "ge", formatDate[0], templateFieldIdMap.get(formSub.fieldName)))
                                searchList.add(Search(formSub.fieldName, "le", formatDate[1], templateFieldIdMap.get(formSub.fieldName)))
                            } else {
                                // When REPOSITORIES equals the value checked here, groupType goes
                                // into the OR group as "eq one" instead of its default.
                                if (BuildConfig.REPOSITORIES == "2023_hongyuanmeiye" && formSub.fieldName.equals("groupType")) {
                                    orList.add(Search(formSub.fieldName, "eq", "one"))
                                } else {
                                    searchList.add(Search(formSub.fieldName, "like", formSub.defaultValue, templateFieldIdMap.get(formSub.fieldName)))
                                }
                            }
                        }
                        // Under that same REPOSITORIES value, deAddrName also adds OR conditions,
                        // even when its default is empty. If the view's data list has more than
                        // two entries, the value comes from the companyAddressName child of its
                        // second entry. Otherwise it comes from the param's own default.
                        if (BuildConfig.REPOSITORIES == "2023_hongyuanmeiye" && TextUtils.equals(formSub.fieldName, "deAddrName")) {
                            if (view.getDataList() != null && view.getDataList().isNotEmpty() && view.getDataList().size > 2) {
                                val tableSub = view.getDataList()[1]
                                for (sub in tableSub.childList) {
                                    if (sub.fieldName == "companyAddressName") {
                                        orList.add(Search("deAddrName", "like", sub.defaultValue)) // 货物信息-收货地址
                                    }
                                }
                            } else {
                                orList.add(Search("deAddrName", "like", formSub.defaultValue))
                            }
                        }
                    } else {
                        // With filter text, a visible param that has a default contributes only a
                        // date range, and other types with defaults add nothing. A param without a
                        // default matches the filter text inside the OR group. For example, the
                        // text "abc" with two such fields, name and code, gives OR [name like abc,
                        // code like abc].
                        if (!formSub.defaultValue.isNullOrEmpty()) {
                            if (formSub.fieldType == "DATE") {
                                if (formSub.defaultValue!!.length != 39) {
                                    formSub.defaultValue = TemplateHelper.dateConversions(formSub.defaultValue)
                                }
                                val formatDate = formSub.defaultValue!!.split(",")
                                searchList.add(Search(formSub.fieldName, "ge", formatDate[0], templateFieldIdMap.get(formSub.fieldName)))
                                searchList.add(Search(formSub.fieldName, "le", formatDate[1], templateFieldIdMap.get(formSub.fieldName)))
                            }
                        } else if (BuildConfig.REPOSITORIES == "2023_hongyuanmeiye" && formSub.fieldName.equals("groupType")) {
                            orList.add(Search(formSub.fieldName, "eq", "one"))
                        } else {
                            orList.add(Search(formSub.fieldName, "like", view.getFilterText(), templateFieldIdMap.get(formSub.fieldName)))
                        }
                    }
                }

            }
        }
        // Under that REPOSITORIES value, groupType "eq one" is always added as an AND condition as
        // well.
        if (BuildConfig.REPOSITORIES == "2023_hongyuanmeiye") {
            searchList.add(Search("groupType", "eq", "one"))
        }
        // Conditions with an empty or null value are dropped. The loop walks backwards so that
        // removing an entry does not shift the indexes still to be visited.
        for (i in searchList.size - 1 downTo 0) {
            if (searchList[i].`val`.isNullOrEmpty()) {
                searchList.removeAt(i)
            }
        }
        // The OR group is appended after the cleanup, so it is never filtered, and it is sent even
        // when it is empty.
        searchList.add(Search("or", orList))
        hashMap.put("search", searchList)
        hashMap.put("sort", sortList)
        hashMap.put("tplId", view.getTemplate().id)
        // Tree-format templates read from treeResMethod and treeResUrl, and all other formats from
        // resMethod and resUrl.
        val observable = if (view.getTemplate().formatStyle.equals("FORMAT_RESOURCE_TREE")) {
            UrlHelper.getSourceObservable(view.getTemplate().treeResMethod, view.getTemplate().treeResUrl, hashMap)
        } else {
            UrlHelper.getSourceObservable(view.getTemplate().resMethod, view.getTemplate().resUrl, hashMap)
        }
        addSubscribe(observable, object : BaseObserver<BaseResult<Source>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Source>) {
                // A success result with null data throws here instead of reaching showSourceFail.
                view.showSourceSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })
    }
}
