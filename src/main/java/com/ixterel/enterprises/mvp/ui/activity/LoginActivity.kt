/*
 * Login screen that fills in the saved user code and lets the user set the server address through
 * `AddressDialog`. A login tap is throttled and first checks that a base URL is stored. It then
 * fetches a notice from /api/sys-info/getcert. If the notice is empty, `mPresenter.login` runs at
 * once; otherwise login waits until the user confirms a dialog. `startPage` leaves for
 * `MainActivity`, and `getResources` applies a stored font scale on its first call.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.rxLifeScope

import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.parser.StringResponseParser
import com.ixterel.enterprises.common.parser.msg
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.UserContract
import com.ixterel.enterprises.mvp.presenter.UserPresenter
import com.ixterel.enterprises.mvp.ui.dialog.AddressDialog

import java.util.concurrent.TimeUnit

import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class LoginActivity : BaseActivity<UserPresenter>(), UserContract.IUserView {

    /**
     * Set once the stored font scale has been applied, so the configuration is changed only on the
     * first `getResources` call.
     */
    private var iSetting = false

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        findViewById<QMUIRoundButton>(R.id.btn_set_address).setChangeAlphaWhenPress(true)
        findViewById<TextView>(R.id.tv_text).text = "欢迎登录\n大宗物料管理系统"
        findViewById<EditText>(R.id.et_user_code).setText(
            UserManager.getInstance().user.userCode
        )
    }

    override fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btn_set_address).setOnClickListener {
            AddressDialog(mActivity).show()
        }
        // `throttleFirst` ignores further taps within 1500 ms of an accepted one, so a double tap
        // sends only one request.
        RxView.clicks(findViewById(R.id.btn_login))
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                SoftKeyboardUtil.hideSoftInput(mActivity)
                // An empty stored base URL means no server address has been set, so the address
                // dialog opens instead of sending a request.
                val url = SpUtil.get("sp_base_url", "") as String
                if (url.isEmpty()) {
                    AddressDialog(mActivity).show()
                    return@subscribe
                }
                // The coroutine is tied to this activity's lifecycle. The third lambda runs first
                // and shows the loading dialog, the second handles failures, and the last does
                // nothing.
                rxLifeScope.launch({
                    // The request carries a `login_type` header and has assembly turned off; the
                    // parser returns the response body as a string.
                    val message = RxHttp.get("/api/sys-info/getcert")
                        .addHeader("login_type", "APP")
                        .setAssemblyEnabled(false)
                        .toParser(object : StringResponseParser<String>() {})
                        .await()
                    // A null or empty notice means there is nothing to confirm, so login starts
                    // straight away.
                    if (message.isNullOrEmpty()) {
                        hideLoadingDialog()
                        mPresenter?.login()
                    } else {
                        hideLoadingDialog()
                        // "取消" only closes the dialog and keeps the user here without logging in;
                        // only "我知道了" goes on to `login`.
                        QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle("提示")
                            .setMessage(message)
                            .addAction("取消") { dialog, _ -> dialog.dismiss() }
                            .addAction(0, "我知道了", 0) { dialog, _ ->
                            dialog.dismiss()
                            mPresenter?.login()
                        }.create(R.style.QMUI_Dialog).show()
                    }

                }, {
                    // The loading dialog is closed before the error text from `msg` is shown as a
                    // toast.
                    hideLoadingDialog()
                    ToastUtil.showShort(it.msg)
                }, {
                    showLoadingDialog(getStringXml(R.string.loading), true)
                }, {})
            }
    }

    override fun createPresenter(): UserPresenter = UserPresenter()

    /**
     * Returns the field's raw text, not trimmed; it is an empty string if nothing was typed.
     */
    override fun getUserCode(): String = findViewById<EditText>(R.id.et_user_code).text.toString()

    override fun getUserPwd(): String = findViewById<EditText>(R.id.et_user_pwd).text.toString()

    /**
     * Closes the loading dialog, opens `MainActivity` and finishes this activity, so Back does not
     * return to login.
     */
    override fun startPage() {
        hideLoadingDialog()
        startActivity(Intent(mActivity, MainActivity::class.java))
        finish()
    }

    /**
     * For example, a stored value of 1.2 sets `fontScale` to 1.2. The default 0, or any value of
     * 0.5 or less, keeps the system scale, but the configuration is still pushed once.
     */
    override fun getResources(): Resources {
        if (!iSetting) {
            val resources = super.getResources()
            val configuration: Configuration = resources.configuration
            val fontScale = SpUtil.get("sp_font_size", 0f) as Float
            if (fontScale > 0.5) configuration.fontScale = fontScale
            resources.updateConfiguration(configuration, resources.displayMetrics)
            iSetting = true
            return resources
        }
        return super.getResources()
    }

}
