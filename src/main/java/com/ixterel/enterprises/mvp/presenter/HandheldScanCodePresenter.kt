/*
 * Handles a scanned or typed code held by the view: it looks up matching records, writes a sample
 * card and resolves QR codes. The HTTP method and URL for the requests mostly come from menu
 * button URLs through MenuHelper.getBtnInfo and are passed to UrlHelper. The three lookup methods
 * each open a loading dialog and close it in both callbacks. getQrcCode uses no dialog.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.HandheldScanCodeContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Sort
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

import java.text.SimpleDateFormat
import java.util.Date

class HandheldScanCodePresenter : BasePresenter<HandheldScanCodeContract.IHandheldView>(),
    HandheldScanCodeContract.IHandheldPresenter {
    /**
     * Asks for one record (Limit(1, 1)) from the authority menu's button endpoint whose queryable
     * columns match view.code.
     */
    override fun getSource() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        val map = HashMap<String, Any?>()
        val btnInfo = MenuHelper.getBtnInfo(view.authorityMenu.buttonUrls)
        map["tplId"] = view.template.id
        map["limit"] = Limit(1, 1)

        val searchList = ArrayList<Search>()
        val sortList = ArrayList<Sort>()
        val listSubList = view.template.listSubList!!
        for (listSub in listSubList) {
            if (listSub.iallowAdvanceQuery) {
                // Each column that allows advanced query gets a "like" condition on the code; for
                // columns cardCode and name this gives two conditions.
                searchList.add(Search(listSub.fieldName, "like", view.code, listSub.id))
            }

            if (listSub.idefinedSort) {
                sortList.add(Sort(listSub.fieldName, listSub.sortMethod, listSub.id))
            }
        }

        // The conditions are wrapped in a single "or" group, so a match on any one column is
        // enough.
        val search = Search("or", searchList)
        map["search"] = arrayListOf(search)
        map["sort"] = sortList

        val observable = UrlHelper.getSourceMapObservable(btnInfo.method, btnInfo.url, map)
        addSubscribe(
            observable,
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                @Suppress("UNCHECKED_CAST")
                override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                    view.hideLoadingDialog()

                    val map = t.data!!
                    // A response that contains "list" is treated as a list of records; any other
                    // map is passed on whole as a single record.
                    if (map.containsKey("list")) {
                        view.showSourceSuccess(map["list"] as MutableList<HashMap<String, Any>>)
                    } else {
                        view.showSourceSuccess(map)
                    }
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                    view.showSourceFail()
                }
            })
    }

    /**
     * getSource1 and getSourceSample send the same request and differ only in the view callback
     * they call. The subMap entries are copied first, so the "code" entry replaces any "code"
     * already in subMap.
     */
    override fun getSource1() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        val map = HashMap<String, Any?>()
        view.subMap?.let { map.putAll(it) }
        map["code"] = view.code

        // view.menu may be null, in which case null button URLs are passed to getBtnInfo.
        val btnInfo = MenuHelper.getBtnInfo(view.menu?.buttonUrls)
        val observable = UrlHelper.getSourceMapObservable(btnInfo.method, btnInfo.url, map)
        addSubscribe(
            observable,
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                    view.hideLoadingDialog()
                    view.showSource1Success(t.data!!)
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                    view.showSourceFail()
                }
            })
    }

    override fun getSourceSample() {
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)

        val map = HashMap<String, Any?>()
        view.subMap?.let { map.putAll(it) }
        map["code"] = view.code

        val btnInfo = MenuHelper.getBtnInfo(view.menu?.buttonUrls)
        val observable = UrlHelper.getSourceMapObservable(btnInfo.method, btnInfo.url, map)
        addSubscribe(
            observable,
            object : BaseObserver<BaseResult<HashMap<String, Any>>>(compositeDisposable) {
                override fun onSuccess(t: BaseResult<HashMap<String, Any>>) {
                    view.hideLoadingDialog()
                    view.showSourceSampleSuccess(t.data!!)
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                    view.showSourceFail()
                }
            })
    }

    /**
     * Marks the card as sampled by the current user at the current time, then copies every named
     * child field of every data group into the entity; these are written after the fixed keys, so
     * a child named sampleFlag would replace that key.
     */
    override fun btnInterface() {
        val menu = MenuHelper.getMenu("siteOperation", view.template.menuList)
        val btnInfo = MenuHelper.getBtnInfo(menu?.buttonUrls)
        val map = HashMap<String, Any>()
        val entity = HashMap<String, Any?>()
        map["entity"] = entity

        entity["sampleFlag"] = "1"
        entity["sampleUser"] = UserManager.getInstance().user.userCode
        // Uses the device's default locale and time zone.
        entity["sampleDate"] =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
        // The code is upper-cased, so "ab12" is sent as "AB12"; a null code stays null.
        entity["cardCode"] = view.code?.toUpperCase()

        val dataList = view.dataList!!
        for (data in dataList) {
            val childList = data.childList
            for (child in childList) {
                if (!child.fieldName.isNullOrEmpty()) {
                    entity[child.fieldName!!] = child.submitValue
                }
            }
        }

        // Uses the writeSampleCard method and URL from the button info, not its general method and
        // url.
        val observable =
            UrlHelper.getBtnObservable(
                btnInfo.writeSampleCard_method,
                btnInfo.writeSampleCard_url,
                map
            )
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
                    view.showSourceFail()
                }
            })
    }

    /**
     * Sends view.code as qrcCode and passes the returned data to the view as is, without the
     * non-null assertion used in the other callbacks.
     */
    override fun getQrcCode() {
        val map = HashMap<String, Any?>()
        map["qrcCode"] = view.code

        val observable = ApiService.getInstance().getQrcCode(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<String>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<String>) {
                view.showQrcCodeSuccess(t.data)
            }

            override fun onError(msg: String) {
                ToastUtil.showLong(msg)
                view.showQrcCodeFail()
            }
        })
    }
}
