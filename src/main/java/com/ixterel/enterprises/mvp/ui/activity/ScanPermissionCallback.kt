/*
 * Opens the camera scan screen with type "scan" once permission is granted, and returns its result
 * to NewDocumentActivity under REQUEST_SCAN. On denial, a toast says that scanning cannot be used
 * without the permission.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent

import com.hjq.permissions.OnPermissionCallback
import com.ixterel.enterprises.common.util.ToastUtil

class ScanPermissionCallback(private val activity: NewDocumentActivity) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        val intent = Intent(activity.mActivity, ScanCodeActivity::class.java)
        intent.putExtra("type", "scan")
        activity.startActivityForResult(intent, NewDocumentActivity.REQUEST_SCAN)
    }

    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        ToastUtil.showShort("权限未获取，扫一扫无法使用")
    }

}
