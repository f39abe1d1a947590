/*
 * Handles two background requests for the main screen. getServerVersion queries the server for the
 * latest version record of this Android app and asks the view for an update dialog only when that
 * record differs from the installed version. postRegistrationId sends the JPush registration ID
 * together with the current user's id. Both subscribe through addSubscribe, with observers tied to
 * the shared compositeDisposable.
 */
package com.ixterel.enterprises.mvp.presenter

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.contract.MainContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.VersionInfo
import java.util.ArrayList
import java.util.HashMap

class MainPresenter : BasePresenter<MainContract.IMainView>(),
    MainContract.IMainPresenter {

    override fun getServerVersion() {

        val map: MutableMap<String, Any> = HashMap()
        val limit = Limit(1, 1)
        map["limit"] = limit
        // The search matches appName against the app_name string resource with "-android"
        // appended, so an app named "X" searches for "X-android".
        val searches = arrayListOf(Search("appName", "like", view.getStringXml(R.string.app_name) + "-android"))

        map["search"] = searches
        map["sort"] = ArrayList<Any>()

        addSubscribe(ApiService.getInstance().getVersionInfo(map), object : BaseObserver<BaseResult<BaseList<VersionInfo>>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<BaseList<VersionInfo>>) {
                // With Limit(1, 1) only the first record is read, and a missing data object or an
                // empty list leaves the view untouched.
                if (t.data == null || t.data!!.list.isNullOrEmpty()) {

                } else {
                    val versionInfo = t.data!!.list!![0]
                    // The dialog needs both a differing appCode and a non-empty appFileId, so a
                    // record without a file id never prompts.
                    if (!TextUtils.equals(versionInfo.appCode, QMUIPackageHelper.getAppVersion(AppManager.getTopActivity()))) {
                        if (!TextUtils.isEmpty(versionInfo.appFileId))
                            view.showUpdateDialog(versionInfo)
                    }
                }
            }

            override fun onError(msg: String) {

            }
        })

    }

    override fun postRegistrationId() {
        val map: MutableMap<String, Any> = HashMap()
        // The registration ID is read through the application context rather than an activity.
        val regisId = JPushInterface.getRegistrationID(MineApp.context)
        val userId = UserManager.getInstance().user.user
        map["regisId"] = regisId
        map["userId"] = userId
        addSubscribe(ApiService.getInstance().postRegistrationId(map), object : BaseObserver<BaseResult<Any>>(compositeDisposable) {
            override fun onSuccess(t: BaseResult<Any>) {

            }

            override fun onError(msg: String) {

            }
        })
    }
}
