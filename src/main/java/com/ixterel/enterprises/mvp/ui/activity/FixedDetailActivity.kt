/*
 * Shows the loading details of one Fixed record passed in as the Parcelable "data" and lets the
 * user confirm it with a remark. initViewAndData fills the read-only fields from the record and
 * shows the current user's name. It also pre-fills the note. initClick posts the record id and the
 * note to the confirm endpoint inside rxLifeScope. A loading dialog stays up while the request
 * runs. On success a toast is shown and the screen closes, and on failure the error message is
 * shown in a toast.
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
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.FixedDetailContract
import com.ixterel.enterprises.mvp.model.entity.Fixed
import com.ixterel.enterprises.mvp.presenter.FixedDetailPresenter
import kotlinx.android.synthetic.main.activity_fixed_detail.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import java.util.concurrent.TimeUnit

class FixedDetailActivity : BaseActivity<FixedDetailPresenter>(), FixedDetailContract.IFixedDetailView, StatusAction {

    private var fixed: Fixed? = null

    override fun getBundleExtras(extras: Bundle?) {
        // With no extras or no "data" entry, fixed stays null. The fields then show nothing, and
        // the submit sends a null id.
        fixed = extras?.getParcelable("data")
    }

    override fun initClick() {
        // throttleFirst lets through only the first tap in each 1500 ms window. Taps at 0, 800 and
        // 1600 ms start requests at 0 and 1600 ms.
        RxView.clicks(btn_save).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe {
            // The lambdas are, in order, the request body, the error handler, the start hook and
            // the finally hook. The coroutine is bound to this activity's lifecycle.
            rxLifeScope.launch({
                // await suspends until the response is parsed. BaseResponseParser<Any> keeps no
                // result, and any exception from the request or the parser goes to the error
                // lambda.
                RxBaseHttp.postJson("/api/dz/weigh/confirm/submit")
                    .add("id", fixed?.id)
                    .add("remark",et_note.text.toString())
                    .toParser(object : BaseResponseParser<Any>() {})
                    .await()
                // This runs only when await returned without throwing.
                ToastUtil.showLong("确认成功")
                finish()
            }, {
                ToastUtil.showLong(it.getMsg())
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                // Runs after both success and failure, so the dialog never stays open.
                hideLoadingDialog()
            })
        }
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("装货详细信息")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        tv_clbh.text = fixed?.plateNumber
        tv_zcfs.text = fixed?.deWareName
        tv_jhsj.text = fixed?.outerCallStart
        tv_shd.text = fixed?.reComapanyName
        tv_fhd.text = fixed?.deAddrName
        tv_zcwl.text = fixed?.invName
        tv_pz.text = fixed?.tareWeigh

        tv_sjxm.text = fixed?.driverName
        tv_sjdh.text = fixed?.mobile

        // The !! requires the logged-in user to have a non-null userName when this screen opens.
        tv_zhr.text = UserManager.getInstance().user.userName!!
        // Pre-filling the existing remark means that an unedited note is submitted unchanged.
        et_note.setText(fixed?.remark)

    }

    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById<StatusLayoutAct>(R.id.statusLayout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fixed_detail
    }

    override fun createPresenter(): FixedDetailPresenter {
        return FixedDetailPresenter()
    }


}
