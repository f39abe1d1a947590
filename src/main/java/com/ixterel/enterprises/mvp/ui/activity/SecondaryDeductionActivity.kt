/*
 * Shows one weigh record for a second deduction and posts the entered deduction back.
 * getBundleExtras must run first, because initViewAndData reads the title and getData reads the id
 * from the passed map. getData fetches the record into mapResult and fills the read-only fields. A
 * save tap writes the typed value into that same map and sends the whole map as the request
 * entity.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import androidx.lifecycle.rxLifeScope
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.msg
import com.ixterel.enterprises.common.util.ToastUtil
import kotlinx.android.synthetic.main.activity_secondary_deduction.*
import java.util.concurrent.TimeUnit
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

//二次扣重
class SecondaryDeductionActivity : BaseActivity1(), StatusAction {
    private lateinit var title: String
    private lateinit var dataMap: HashMap<String, Any?>
    /**
     * Null until getData's request succeeds; the save handler then writes into this map and posts
     * it.
     */
    var mapResult: HashMap<String, Any?>? = null
    override fun getStatusLayout(): BaseStatusLayout = findViewById(R.id.statusLayout)
    override fun getLayoutId(): Int = R.layout.activity_secondary_deduction

    override fun getBundleExtras(extras: Bundle?) {
        title = extras?.getString("title")!!
        dataMap = extras.getSerializable("dataMap") as HashMap<String, Any?>
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle(title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        btn_save.setChangeAlphaWhenPress(true)
        showLoading()
        getData()
    }

    override fun initClick() {
        // After an accepted tap, further taps within 1500 ms are dropped, so a fast double tap
        // sends one request.
        RxView.clicks(btn_save)
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                // Empty input shows the field's hint as the toast and sends nothing.
                if (et_eckz.text.toString().isEmpty()) {
                    ToastUtil.showShort(et_eckz.hint.toString())
                    return@subscribe
                }
                rxLifeScope.launch(
                    {
                        // The deduction is stored as the raw input string, added to the fetched
                        // record rather than sent on its own.
                        mapResult!!["deductWeigh"] = et_eckz.text.toString()
                        RxBaseHttp.postJson("/api/measure/mm-pu-weigh/secondDeduct")
                            .add("entity", mapResult)
                            .toParser(object : BaseResponseParser<Any>() {}).await()
                        ToastUtil.showLong("保存成功")
                        // Reached only if await returns without throwing; any failure goes to the
                        // error block, and the screen stays open.
                        finish()
                    },
                    {
                        ToastUtil.showLong(it.msg)
                    },
                    {
                        // The start and finish blocks wrap the request in a non-cancelable loading
                        // dialog.
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    },
                    {
                        hideLoadingDialog()
                    }
                )
            }
    }

    private fun getData() {
        rxLifeScope.launch({
            mapResult = RxBaseHttp.get("/api/measure/mm-pu-weigh/weigh/${dataMap["id"]}")
                .toParser(object : BaseResponseParser<HashMap<String, Any?>>() {}).await()
            showComplete()
            // A missing key or null value shows as an empty string.
            tv_gys.text = mapResult!!["deCompanyName"]?.toString() ?: ""
            tv_cph.text = mapResult!!["plateNumber"]?.toString() ?: ""
            tv_mz.text = mapResult!!["gross"]?.toString() ?: ""
            tv_jz.text = mapResult!!["suttle"]?.toString() ?: ""
            tv_yfs.text = mapResult!!["yfSuttle"]?.toString() ?: ""
        },
            {
                // The retry action reruns the whole fetch.
                showError(R.string.loading_error) { getData() }
            })
    }
}
