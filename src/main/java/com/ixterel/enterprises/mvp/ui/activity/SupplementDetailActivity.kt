/*
 * Shows one Discharge record handed in through the intent extras and lets the user confirm it.
 * getBundleExtras stores the record, initViewAndData copies its fields into the text views, and
 * the save button posts the record's id and plateNumber to the confirm endpoint. No presenter is
 * used, so the request runs directly in the activity.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle

import androidx.lifecycle.rxLifeScope

import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.model.entity.Discharge

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_supplement_detail.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 补量确定页面
 */
class SupplementDetailActivity : BaseActivity<IPresenter>(), StatusAction {

    /**
     * Stays null when the extras or the "data" entry are missing; each text view then gets null,
     * which a TextView shows as empty.
     */
    private var discharge: Discharge? = null


    override fun getBundleExtras(extras: Bundle?) {
        discharge = extras?.getParcelable("data")
    }

    /**
     * No presenter is created, because the only request is sent from initClick.
     */
    override fun createPresenter(): IPresenter? = null


    override fun initViewAndData() {

        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle("补量详细信息")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }






        // These views are filled from discharge, so getBundleExtras must have run first, or every
        // field shows empty.
        tv_clbh.text = discharge?.plateNumber
        tv_zcfs.text = discharge?.deWareName
        tv_jhsj.text = discharge?.outerCallStart
        tv_shd.text = discharge?.reComapanyName
        tv_zcwl.text = discharge?.invName
        tv_pz.text = discharge?.tareWeigh
        tv_mz.text = discharge?.grossWeigh
        tv_sjxm.text = discharge?.driverName
        tv_sjdh.text = discharge?.mobile
        // The !! throws a NullPointerException if the logged-in user has no userName.
        tv_zhr.text =  UserManager.getInstance().user.userName!!

    }

    /**
     * 点击事件的事件分发
     */
    override fun initClick() {
        // throttleFirst keeps the first click and drops any other click in the next 1500 ms, so a
        // double tap sends only one confirm request.
        RxView.clicks(btn_save)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe {
                    // The request runs in a coroutine tied to this activity's lifecycle. onStart
                    // shows a non-cancelable loading dialog and onFinally hides it after either
                    // success or error. The toast and finish only run once await returns without
                    // an exception, so a failed request leaves the page open and shows the parsed
                    // error message.
                    rxLifeScope.launch(
                            block = {
                                RxBaseHttp.postJson("/api/dz/weigh/bh/confirm")
                                        .add("id", discharge?.id)
                                        .add("plateNumber", discharge?.plateNumber)
                                        .toParser<Any>(object :
                                                BaseResponseParser<Any>() {}).await()
                                ToastUtil.showLong("确认成功")
                                finish()
                            },
                            onError = {
                                ToastUtil.showLong(it.getMsg())
                            },
                            onStart = {
                                showLoadingDialog(getStringXml(R.string.loading), false)
                            },
                            onFinally = {
                                hideLoadingDialog()
                            }
                    )

                }

    }


    override fun getLayoutId(): Int
        = R.layout.activity_supplement_detail

    override fun getStatusLayout(): BaseStatusLayout = findViewById<StatusLayoutAct>(R.id.statusLayout)


}
