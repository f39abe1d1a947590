/*
 * Request callback that reads fileList from the reply's data map and previews the images from
 * index 0. It toasts instead when the list is null or empty. Relative entries get the constructor
 * map's imgUrl prepended. fail does nothing.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import cc.shinichi.library.ImagePreview
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseResult

class ImageListPreviewCallback(private val hashMap: HashMap<Any?, Any?>, private val fragment: QueryListFragment) :
    RequestCallback<BaseResult<HashMap<String?, Any?>?>?>() {

    override fun success(response: BaseResult<HashMap<String?, Any?>?>?) {
        // Throws if the response or its data is null. The cast assumes fileList holds strings.
        val list: MutableList<String>? = response?.data!!["fileList"] as MutableList<String>?
        if (list == null || list.isEmpty()) {
            ToastUtil.showLong("暂无图片")
        } else {
            // 相对路径补全为完整地址，遇到已含 http 的地址即停止
            for (i in list.indices) {
                // Prefixing stops at the first entry containing http. For example, with entries a,
                // an http address, then c, only a gets imgUrl.
                if (list[i].contains("http")) break
                list[i] = hashMap["imgUrl"].toString() + list[i]
            }
            ImagePreview.getInstance()
                .setContext(fragment.activity!!)
                .setEnableDragClose(true) //可选，是否启用下拉关闭
                .setEnableUpDragClose(true) //可选，是否上拉关闭
                .setShowCloseButton(true) //可选，设置关闭按钮
                .setShowDownButton(false) //可选，设置下载按钮
                .setImageList(list)
                .setIndex(0)
                .start()
        }
    }

    override fun fail(msg: String) {

    }
}
