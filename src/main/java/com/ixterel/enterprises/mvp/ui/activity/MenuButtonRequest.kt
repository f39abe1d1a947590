/*
 * Posts the selected menu button's action for the current record, identified by "regCode" from the
 * main tab map. The toast and refresh after await run only on success; a failed request throws out
 * of this suspend function to its caller.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

internal suspend fun HandheldDetailActivity.requestMenuButton(menu: Menu) {
  val btnInfo = MenuHelper.getBtnInfo(menu.buttonUrls)
  RxBaseHttp.postJson("/api" + UrlHelper.parse(btnInfo.url))
      .addHeader("login_type", "APP")
      .add("id", getMainTabMap()?.get("regCode"))
      .toParser(AnyResponseParser())
      .await()
  ToastUtil.showShort(menu.title + "成功")
  showHandheldBtnInterfaceSuccess()
}
