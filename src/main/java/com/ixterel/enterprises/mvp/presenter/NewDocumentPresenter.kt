/*
 * Loads form templates, the fields that match a record to its source, and source data for a
 * document form, then validates and submits that form. Each load method reads its arguments from
 * the view and subscribes through addSubscribe with a BaseObserver bound to compositeDisposable.
 * On success it passes the data to a view callback; on error it shows a toast and calls the
 * matching fail callback. getSource needs the view to already hold its menu and template, plus the
 * participate list if filters are wanted. saveData splits the view's data list into one main map
 * and several sub maps, and sends them with the menu button's method and URL.
 */
package com.ixterel.enterprises.mvp.presenter

import android.text.TextUtils
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.NewDocumentContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import io.reactivex.Observable
import java.util.regex.Pattern

class NewDocumentPresenter : BasePresenter<NewDocumentContract.INewDocumentView>(), NewDocumentContract.INewDocumentPresenter {

    /**
     * 获取模版
     */
    override fun getFieldTemplate() {
        val map = hashMapOf<String, Any?>()
        // Sends an empty parameter map along with the view's format resource id.
        val call = ApiService.getInstance().getTemplate(view.getcgFormatResId(), map)
        addSubscribe(call, object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }

        })

    }

    override fun getTemplatess() {
        // Any?.toString() turns a missing "weighSubId" key into the string "null", and that string
        // is what gets sent.
        val weighSubId = view.getDataMap()["weighSubId"].toString()
        val call = ApiService.getInstance().getTemplatess(weighSubId)
        addSubscribe(call, object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }

        })
    }

    override fun getSourcess() {
        val weighSubId = view.getDataMap()["weighSubId"].toString()
        val call = ApiService.getInstance().getSourcess(weighSubId)
        addSubscribe(call, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                // A response whose data is null throws here through the !! operator.
                view.showSourceSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }

        })
    }

    /**
     * 获取来源模版Map
     */
    override fun getTemplate() {
        val map = hashMapOf<String, Any?>()
        // These three fixed keys plus the menu id are the only query parameters sent for the form
        // template.
        map["formatType"] = "FORM"
        map["modelFlag"] = "APP"
        map["menuId"] = view.getMenu().id
        val call = ApiService.getInstance().getTemplate(map)
        addSubscribe(call, object : BaseObserver<BaseResult<Template>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Template>) {
                view.showTemplateSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showTemplateFail()
            }

        })

    }

    /**
     * 获取模块来源匹配项
     */
    override fun getParticipate() {
        // The list returned here is the kind of Access list that getSource later reads from
        // view.getParticipateList() to build its filters.
        val call = ApiService.getInstance().getParticipate1(view.getId())
        addSubscribe(call, object : BaseObserver<BaseResult<MutableList<Access>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<MutableList<Access>>) {
                view.showParticipateSuccess(t.data!!)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showParticipateFail()
            }

        })

    }


    /**
     * 获取简易来源
     */
    override fun getSource() {
        // The request always carries Limit(1, 1) under "limit", whichever participate entries
        // exist.
        val limit = Limit(1, 1)
        val map = hashMapOf<String, Any?>()
        map["limit"] = limit
        val participateList = view.getParticipateList()
        // A null or empty participate list leaves out the "search" key entirely.
        if (participateList != null && participateList.isNotEmpty()) {
            val search = arrayListOf<Search>()
            participateList.forEach {
                // Each entry becomes an "eq" filter on fieldSub2's field, using the value of
                // fieldSub1's field from the data map. For example, with data map a="5", fieldSub1
                // "a" and fieldSub2 "b", the filter is Search("b", "eq", "5"). A missing key gives
                // a null value, and a value that is not a String fails the cast.
                val value = view.getDataMap()[it.fieldSub1?.fieldName] as String?
                search.add(Search(it.fieldSub2?.fieldName, "eq", value))
            }
            map["search"] = search
        }
        val sourceBtnInfo = MenuHelper.getBtnInfo(view.getMenu().buttonUrls)


        var callDoc: Observable<BaseResult<HashMap<String, Any>>>
        // In copy mode the record id is appended straight onto the copy URL and no parameters are
        // sent, so the filter map is only used by the template branch.
        if (MenuHelper.isCopy(view.getMenu())) {

            val copyUrl = sourceBtnInfo.copy_url
            val copyMethod = sourceBtnInfo.copy_method
            callDoc = UrlHelper.getBtnObservable(copyMethod, copyUrl + view.getDataMap()["id"], null)
        } else {
            // Outside copy mode, the source is fetched with the template's own method and URL.
            callDoc = UrlHelper.getSourceMapObservable(view.getTemplate().resMethod, view.getTemplate().resUrl, map)
        }

        addSubscribe(callDoc, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                view.showSourceSuccess(t.data!!)

            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showSourceFail()
            }
        })

    }

    override fun saveData() {
        // The loading dialog is hidden on each early return below and on both response paths.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val paramsMap = hashMapOf<String, Any?>()
        val mainTabMap = view.getMainTabMap()
        val entitysubList = arrayListOf<Any>()
        // mainTabMap is put into paramsMap before it is filled, so later writes into the view's
        // map appear in the request.
        paramsMap["entity"] = mainTabMap
        paramsMap["entitysub"] = entitysubList
        // Index 0 is the main table. Index i > 0 reuses getSubTabMapList()[i - 1] when that
        // exists, otherwise it gets a fresh map. For example, with 3 groups and 1 sub map, group 1
        // uses sub map 0 and group 2 starts empty.
        for (index in 0 until view.getDataList().size) {
            val formSub = view.getDataList()[index]
            var insetMap = hashMapOf<String, Any?>()
            if (view.getSubTabMapList() != null && index > 0 && index <= view.getSubTabMapList()!!.size) {
                insetMap = view.getSubTabMapList()!![index - 1]
            }

            for (i in 0 until formSub.childList.size) {
                val fieldSub = formSub.childList[i]
                // Only fields that are shown and not hidden are checked for required values. The
                // first empty one aborts the whole save.
                if (fieldSub.irequired && fieldSub.ishow && !fieldSub.ihidden) {
                    val text = fieldSub.submitValue
                    if (text == null || text.isEmpty()) {
                        ToastUtil.showLong("${fieldSub.fieldExplain}不能为空")
                        view.hideLoadingDialog()
                        return
                    }
                }
                if (fieldSub.cgValidate != null && fieldSub.cgValidate!!.validateMethod != null && !TextUtils.isEmpty(fieldSub.cgValidate!!.validateMethod)) {
                    val regex = fieldSub.cgValidate!!.validateMethod
                    if (regex.isNullOrEmpty()) continue
                    val checkValue = fieldSub.submitValue
                    // an empty value is neither validated nor submitted
                    if (checkValue.isNullOrEmpty()) continue
                    // the rule is sent as "/pattern/", so the two delimiting slashes are stripped before matching
                    val matches = Pattern.matches(regex.removeSurrounding("/"), checkValue)
                    // The first value that fails its pattern aborts the save and shows that rule's
                    // validateTitle.
                    if (!matches) {
                        ToastUtil.showLong(fieldSub.cgValidate!!.validateTitle)
                        view.hideLoadingDialog()
                        return
                    }


                }


                val value = fieldSub.submitValue
                if (value != null && value.isNotEmpty()) {
                    if (index == 0) {
                        // Main-table values go into mainTabMap; a null fieldName throws through
                        // the !! operator.
                        mainTabMap[fieldSub.fieldName!!] = fieldSub.submitValue
                    } else {
                        val value = fieldSub.submitValue
                        // For weighSubIdList the brackets are removed and the remaining text is
                        // wrapped as a one-element list. For example, "[3,4]" is sent as a list
                        // holding the single string "3,4".
                        if (TextUtils.equals(fieldSub.fieldName, "weighSubIdList") && value != null && value.isNotEmpty()) {
                            val arrayList = arrayListOf<Any>()
                            val replace = value.replace("[", "").replace("]", "")
                            arrayList.add(replace)
                            insetMap[fieldSub.fieldName!!] = arrayList
                        } else {
                            insetMap[fieldSub.fieldName!!] = fieldSub.submitValue
                        }


                    }

                }
            }

            // A sub map with no entries is left out of "entitysub".
            if (insetMap.isNotEmpty()) entitysubList.add(insetMap)
        }

        val mainBtnInfo = MenuHelper.getBtnInfo(view.getMenu().buttonUrls)
        // Goes through this class's getBtnObservable, which adds the template's serviceId, not
        // through UrlHelper.
        val call = getBtnObservable(mainBtnInfo.method, mainBtnInfo.url, paramsMap)
        addSubscribe(call, object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                view.hideLoadingDialog()
                // A non-empty data map calls showPrintSuccess with its "sampleCode" when the
                // string form of "code" is non-empty; a missing key becomes "null", which counts
                // as non-empty. Null or empty data calls showSaveSuccess with the whole result.
                if (!t.data.isNullOrEmpty()) {
                    val code = t.data!!["code"].toString()
                    if (code.isNotEmpty()) {
                        view.showPrintSuccess(t.data!!["sampleCode"].toString())
                    }


                } else {
                    view.showSaveSuccess(t)
                }


            }

            override fun onError(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showLong(msg)
            }

        })
    }


    /**
     * The path is "/api" plus the parsed URL plus the template id as serviceId. Only exact
     * "GET"/"get" and "POST"/"post" are matched; any other method, including null or "Post",
     * becomes PUT. A null paramsMap is sent as an empty map.
     */
    private fun getBtnObservable(method: String?, url: String?, paramsMap: HashMap<String, Any?>?): Observable<BaseResult<HashMap<String, Any>>> {
        val path = "/api" + UrlHelper.parse(url) + "?serviceId=${view.getTemplate().id}"
        return when (method) {
            "GET", "get" -> {
                ApiService.getInstance().methodGet(path, paramsMap ?: hashMapOf())
            }
            "POST", "post" -> {
                ApiService.getInstance().methodPost(path, paramsMap ?: hashMapOf())
            }
            else -> {
                ApiService.getInstance().methodPut(path, paramsMap ?: hashMapOf())
            }
        }
    }


}
