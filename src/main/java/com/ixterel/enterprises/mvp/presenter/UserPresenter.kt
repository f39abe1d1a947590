/*
 * Runs the login flow: it checks the view's account and password fields, sends an encoded login
 * request, saves the returned token data, then fetches the current company before asking the view
 * to open the next page. login calls getCurrentCompany only after a successful login, so the
 * loading dialog shown at the start stays up across both requests. Either request's error callback
 * ends the flow with a toast. Both requests are registered through addSubscribe, with observers
 * built on the shared compositeDisposable.
 */
package com.ixterel.enterprises.mvp.presenter

import android.provider.Settings
import com.alipay.mobile.common.logging.util.Base64
import com.ixterel.enterprises.R
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.UserContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.LoginResult
import com.ixterel.enterprises.mvp.model.entity.User
import java.net.URLEncoder
import rxhttp.wrapper.utils.GsonUtil

class UserPresenter : BasePresenter<UserContract.IUserView>(), UserContract.IUserPresenter {

    /**
     * 登录
     */
    override fun login() {

        // Returns before any dialog or request, so an empty field only produces a short toast.
        if (!verifyAccountLogin()) {
            return
        }

        view.showLoadingDialog(view.getStringXml(R.string.loginActivity_logging_in), false)

        val params = hashMapOf<String, Any?>().apply {
            put("username", view.userCode)
            // Only the password is URL-encoded before it goes into the JSON (a space becomes "+",
            // "&" becomes "%26"); the username is sent as typed.
            put("password", URLEncoder.encode(view.userPwd, "UTF-8"))
            put("grant_type", "password")
            // ANDROID_ID from Settings.Secure, read through the application context.
            put("uniCode", Settings.Secure.getString(MineApp.context.contentResolver, Settings.Secure.ANDROID_ID))
        }

        val body = hashMapOf<String, Any?>().apply {
            // randomId comes from 10..99, so it always has two digits and idLength is always 2;
            // for example 47 and 'k' give the prefix "472k". The same number is also sent on its
            // own under "id".
            val randomId = (10..99).random()
            val idLength = randomId.toString().length
            val randomChar = ('a'..'z').random()
            // random prefix, its digit count and a random letter, followed by the Base64 of the JSON params
            put("u", "$randomId$idLength$randomChar${Base64.encode(GsonUtil.toJson(params).toByteArray(Charsets.UTF_8))}")
            put("id", randomId)
        }

        addSubscribe(ApiService.getInstance().login(body),
            object : BaseObserver<LoginResult>(compositeDisposable) {
                override fun onSuccess(data: LoginResult) {
                    // 请求成功保存 token
                    val user =
                        User().apply {
                            userCode = view.userCode
                            userPwd = view.userPwd
                            handsetCode = data.handsetCode
                            // Issue time is kept in epoch seconds, not milliseconds.
                            tokenFirstTime = System.currentTimeMillis() / 1000
                            access_token = data.access_token
                            token_type = data.token_type
                            refresh_token = data.refresh_token
                            expires_in = data.expires_in
                        }
                    // The user is saved before the company request is started.
                    UserManager.getInstance().upDateUser(user)
                    getCurrentCompany()
                }

                // On failure the flow stops here: the dialog is hidden and getCurrentCompany is
                // never called.
                override fun onError(msg: String) {
                    ToastUtil.showLong(msg)
                    view.hideLoadingDialog()
                }

            })
    }

    /**
     * 当前公司的基本信息
     */
    override fun getCurrentCompany() {
        // On success it stores the company map and then calls startPage. On error it hides the
        // dialog and shows a toast, and the view stays where it is.
        addSubscribe(ApiService.getInstance().getCurrentCompany(),
            object : BaseObserver<HashMap<String, Any>>(compositeDisposable) {
                override fun onSuccess(data: HashMap<String, Any>) {
                    view.hideLoadingDialog()
                    data.let {
                        UserManager.getInstance().upDateUserCompany(it)
                        view.hideLoadingDialog()
                        view.startPage()
                    }
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            })
    }

    /**
     * 验证账号密码是否有填写
     */
    private fun verifyAccountLogin(): Boolean {
        // isNullOrEmpty rejects both null and "", but a whitespace-only value passes.
        if (view.userCode.isNullOrEmpty()) {
            ToastUtil.showShort(view.getStringXml(R.string.loginActivity_hint_user_code))
            return false
        }
        // Checked only after the user code passes, so at most one toast appears.
        if (view.userPwd.isNullOrEmpty()) {
            ToastUtil.showShort(view.getStringXml(R.string.loginActivity_hint_user_pwd))
            return false
        }
        return true
    }

}
