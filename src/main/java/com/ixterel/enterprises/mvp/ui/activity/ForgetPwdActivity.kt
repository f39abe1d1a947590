/*
 * Reset-password page whose button calls the presenter's forgetPwd, while the view exposes the
 * phone field and both password fields through its contract getters. closePage returns the user to
 * login. Each password field has its own visibility flag, toggled by its eye icon through
 * showHidePasswd.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.ChangePwdContract
import com.ixterel.enterprises.mvp.presenter.ChangePwdPresenter

import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : BaseActivity<ChangePwdPresenter>(), ChangePwdContract.IChangePwdView {

    private var isShowPwd = false
    private var isShowCommitPwd = false

    override fun createPresenter(): ChangePwdPresenter = ChangePwdPresenter()

    override fun getLayoutId(): Int = R.layout.activity_forget_pwd

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        // 透明状态栏
        QMUIStatusBarHelper.translucent(mActivity)
        // 状态栏图标管够为黑色
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        // With a translucent status bar the content starts under it, so this spacer takes the
        // status bar height to push the page below it.
        fl_status_bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            QMUIStatusBarHelper.getStatusbarHeight(mActivity))

        top_bar.setTitle("修改密码")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener{
            finish()
        }
        btn_reset_pwd.setChangeAlphaWhenPress(true)
    }

    override fun initClick() {
        iv_show_passwd.setOnClickListener {
            // Each toggle flips its own flag, so the two fields show or hide independently.
            isShowPwd = !isShowPwd
            showHidePasswd(isShowPwd, et_passwd, iv_show_passwd)
        }

        iv_show_two_passwd.setOnClickListener {
            isShowCommitPwd = !isShowCommitPwd
            showHidePasswd(isShowCommitPwd, et_two_passwd, iv_show_two_passwd)
        }

        // 重置密码
        btn_reset_pwd.setOnClickListener {
            mPresenter?.forgetPwd()
        }
    }

    // Returns the phone field's text, not an old password.
    override fun getOldPwd(): String = et_phone.text.toString()

    override fun getPwd(): String = et_passwd.text.toString()

    override fun getTwoPwd(): String = et_two_passwd.text.toString()

    override fun closePage() {
        ToastUtil.showLong("请重新登录")
        // Shows a toast, starts LoginActivity in a new task, then calls AppManager's
        // finishApartActivity with LoginActivity's class.
        startActivity(Intent(mActivity, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
        AppManager.getInstance()?.finishApartActivity(LoginActivity::class.java)
    }

    private fun showHidePasswd(isShow: Boolean, editText: EditText, imageView: ImageView) {
        if (isShow) {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_show).into(imageView)
            // The visible-password variation shows plain characters and
            // TYPE_TEXT_VARIATION_PASSWORD masks them again; Glide swaps the icon to match.
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            Glide.with(mActivity).load(R.mipmap.ic_passwd_dismiss).into(imageView)
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

}
