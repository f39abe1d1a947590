/*
 * Permission callback for exporting weigh data. When granted, it reads the first selected position
 * from fragment.dataList. It joins that row's weighSubId onto the baseURL domain to form the
 * export address, then opens a download dialog named after the row's weighNo. If the address
 * doesn't parse, it shows a network-check toast instead. If permission is denied, it shows a short
 * toast.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import com.hjq.permissions.OnPermissionCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.util.VersionDownlodFileDialog
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ExportDownloadPermissionCallback(private val positionList: List<Int>, private val fragment: QueryListFragment) :
    OnPermissionCallback {
    override fun onGranted(
        permissions: MutableList<String>?,
        all: Boolean
    ) {
        val list = ArrayList<Any>()
        // Rows are taken by index, so a null dataList or an out-of-range position throws here.
        for (i in positionList) list.add(fragment.dataList!![i])
        val url =  RetrofitUrlManager.getInstance().fetchDomain("baseURL").toString() + "api/quality/pro-qc-assay/exportData/weighSub?weighSubId=${(list[0] as HashMap<*, *>)["weighSubId"]}"
        val httpUrl = url.toHttpUrlOrNull()
        if (null == httpUrl) {
            ToastUtil.showLong("请检查您的网络环境是否正确，连接是否正确！")
        } else {
            VersionDownlodFileDialog(fragment.activity as AppCompatActivity, url, fragment.dataList?.get(positionList[0])!!["weighNo"].toString()).show()
        }
    }
    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        ToastUtil.showShort("存储权限未获取")
    }
}
