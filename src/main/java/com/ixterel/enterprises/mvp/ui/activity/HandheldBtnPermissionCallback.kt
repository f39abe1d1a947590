/*
 * Opens a sample-scan screen once the needed permission is granted, or shows a toast if it is
 * denied. Type 1 selects the NFC screen. Any other type picks the handheld scanner on handset
 * devices and the camera scanner otherwise. Template and menu are passed along, and the result
 * returns to NewDocumentActivity under REQUEST_SAMPLE_SCAN.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent

import com.hjq.permissions.OnPermissionCallback
import com.ixterel.enterprises.common.util.BrandUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template

class HandheldBtnPermissionCallback(private val type: Int, private val activity: NewDocumentActivity, private val template: Template, private val menu: Menu) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
        val intent = if (type == 1) {
            Intent(activity.mActivity, HandheldNfcActivity::class.java)
        } else {
            if (BrandUtil.isHandset()) {
                Intent(activity.mActivity, HandheldScanCodeActivity::class.java)
            } else {
                Intent(activity.mActivity, ScanCodeActivity::class.java)
            }
        }
        intent.putExtra("template", template)
        intent.putExtra("menu", menu)
        // The "samplescan" type sets this launch apart from the plain "scan" launch in
        // ScanPermissionCallback.
        intent.putExtra("type", "samplescan")
        activity.startActivityForResult(intent, NewDocumentActivity.REQUEST_SAMPLE_SCAN)
    }

    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
        ToastUtil.showShort("权限未获取，扫一扫无法使用")
    }

}
