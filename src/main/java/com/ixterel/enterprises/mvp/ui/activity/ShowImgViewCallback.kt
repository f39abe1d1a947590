/*
 * Callback that turns a server file list into full image URLs and opens a gallery screen with
 * them, or shows a toast when the list is missing or empty.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseResult

internal class ShowImgViewCallback(
  private val hashMap: HashMap<*, *>,
  private val activity: HandheldDetailActivity
) : RequestCallback<BaseResult<HashMap<String, Any>>>() {
  override fun success(t: BaseResult<HashMap<String, Any>>?) {
    val fileList = t?.data!!["fileList"] as MutableList<String>?
    if (fileList.isNullOrEmpty()) {
      ToastUtil.showLong("暂无图片")
    } else {
      // Prefix relative paths with the image base URL until an absolute URL is met
      for (index in fileList.indices) {
        val imgUrl = fileList[index]
        if (imgUrl.contains("http")) {
          break
        }
        fileList[index] = hashMap["imgUrl"].toString() + imgUrl
      }
      val intent = Intent(activity.mActivity, BigImagelistActivity::class.java)
      // The cast needs the list to be an ArrayList at runtime, or it throws.
      intent.putExtra("imagelist", fileList as ArrayList<String>)
      activity.startActivity(intent)
    }
  }

  override fun fail(msg: String) {}
}
