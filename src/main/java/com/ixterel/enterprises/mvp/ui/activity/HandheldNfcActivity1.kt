/*
 * Screen that fetches the list template for the menu it was opened with and reports progress
 * through a status layout. authorityMenu must be set by getBundleExtras before getTemplate runs,
 * since the request reads its id. The fetched template is kept in a field, and the status layout
 * shows loading, an empty state or a retryable error depending on the outcome.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.View

import androidx.lifecycle.rxLifeScope

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.Template

import kotlinx.android.synthetic.main.activity_handheld_nfc1.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class HandheldNfcActivity1 : BaseActivity1(), StatusAction {
    private var template: Template? = null
    private lateinit var authorityMenu: AuthorityMenu
    override fun getLayoutId() = R.layout.activity_handheld_nfc1

    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    override fun getBundleExtras(extras: Bundle?) {
        // Throws if the activity was started without an AuthorityMenu under "data".
        authorityMenu = extras?.getParcelable<AuthorityMenu?>("data")!!
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("现场确认")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        getTemplate()
    }

    override fun initClick() {
        iv_scan_code.setOnClickListener {

        }
        iv_car_code.setOnClickListener {

        }
    }

    private fun getTemplate() {
        rxLifeScope.launch({
            // A successful parse overwrites template; a failed one leaves the previous value in
            // place.
            template = RxBaseHttp.get("/api/optimus_prime/cg-format/type/subs")
                .addHeader("login_type", "APP")
                .add("formatType", "LIST")
                .add("modelFlag", "APP")
                .add("menuId", authorityMenu.id)
                .toParser(TemplateResponseParser())
                .await()
            // A missing template and one with an empty sub-list both end in the same empty state.
            when {
                template == null -> {
                    showEmpty(R.string.loading_no_template_data)
                }
                template?.listSubList.isNullOrEmpty() -> {
                    showEmpty(R.string.loading_no_template_data)
                }
                else -> {
                }
            }
        }, {
            // Any request or parse failure shows an error whose click re-runs the whole fetch.
            showError(R.string.loading_error, View.OnClickListener { getTemplate() })
        }, {
            // Runs before the request, so the loading view appears first.
            showLoading()
        })
    }

}
