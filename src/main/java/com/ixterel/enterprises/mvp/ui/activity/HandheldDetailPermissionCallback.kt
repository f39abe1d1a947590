package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import com.hjq.permissions.OnPermissionCallback
import com.ixterel.enterprises.common.util.ToastUtil

internal class HandheldDetailPermissionCallback(private val activity: HandheldDetailActivity) :
    OnPermissionCallback {
  /**
   * Scanning starts only after permission is granted; the scan result returns to the activity
   * under REQUEST_SCAN.
   */
  override fun onGranted(permissions: List<String>, all: Boolean) {
    val intent = Intent(activity.mActivity, ScanCodeActivity::class.java)
    intent.putExtra("template", activity.template)
    intent.putExtra("type", "scan")
    activity.startActivityForResult(intent, HandheldDetailActivity.REQUEST_SCAN)
  }

  /**
   * Denial only shows a toast; no scan screen opens.
   */
  override fun onDenied(permissions: List<String>, never: Boolean) {
    ToastUtil.showShort("权限未获取，扫一扫无法使用")
  }
}
