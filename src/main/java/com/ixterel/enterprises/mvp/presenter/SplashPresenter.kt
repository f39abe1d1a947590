/*
 * Tries an automatic sign-in at startup with the credentials stored in UserManager, then loads the
 * current company before opening the main screen. The two steps run in order: only a successful
 * login stores the new tokens and then calls getCurrentCompany. A missing credential, or a failed
 * request in either step, sends the user to the login screen instead.
 */
package com.ixterel.enterprises.mvp.presenter

import android.provider.Settings
import com.alipay.mobile.common.logging.util.Base64
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.contract.SplashContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.LoginResult
import com.ixterel.enterprises.mvp.model.entity.User
import io.reactivex.Observable
import java.net.URLEncoder
import rxhttp.wrapper.utils.GsonUtil

class SplashPresenter : BasePresenter<SplashContract.ISplashView>(), SplashContract.ISplashPresenter {

    override fun login() {
        val user: User = UserManager.getInstance().user
        // If either the stored code or the password is null or empty, no request is made and the
        // user goes straight to login.
        if (user.getUserCode().isNullOrEmpty() || user.getUserPwd().isNullOrEmpty()) {
            view.startLogin()
            return
        }
        val params: MutableMap<String, Any?> = HashMap()
        params["username"] = UserManager.getInstance().user.getUserCode()
        // The password is URL-encoded as UTF-8 before it goes into the JSON, so characters such as
        // "&" or "+" travel as %26 and %2B.
        params["password"] = URLEncoder.encode(UserManager.getInstance().user.getUserPwd(), "UTF-8")
        params["grant_type"] = "password"
        // uniCode is the device's ANDROID_ID, read through the application context.
        params["uniCode"] = Settings.Secure.getString(MineApp.context.getContentResolver(), Settings.Secure.ANDROID_ID)
        val map: MutableMap<String, Any> = HashMap()
        // id always has two digits (10 to 99), so id.toString().length is always 2. For example,
        // id 57 with letter 'k' starts the payload with "572k".
        val id = (10..99).random()
        val charLetter = ('a'..'z').random()
        val json = GsonUtil.toJson(params).toString()
        // Payload: id, its digit count, a random letter, then the Base64 of the JSON credentials
        map["u"] = "$id${id.toString().length}$charLetter${Base64.encode(json.toByteArray())}"
        // id is also sent by itself alongside u.
        map["id"] = id
        val observable: Observable<LoginResult> = ApiService.getInstance().login(map)
        addSubscribe(
            observable,
            object : BaseObserver<LoginResult>(compositeDisposable) {

                override fun onSuccess(t: LoginResult) {
                    val user: User = UserManager.getInstance().user
                    // The stored user object is updated in place. Code and password are read back
                    // from that same stored user, so they keep their values, and only the token
                    // fields come from the response.
                    user.setUserCode(UserManager.getInstance().user.getUserCode())
                    user.setUserPwd(UserManager.getInstance().user.getUserPwd())
                    user.setHandsetCode(t.getHandsetCode())
                    // The token time is stored in whole seconds, so 1700000000500 ms becomes
                    // 1700000000.
                    user.setTokenFirstTime(System.currentTimeMillis() / 1000)
                    user.setAccess_token(t.getAccess_token())
                    user.setToken_type(t.getToken_type())
                    user.setRefresh_token(t.getRefresh_token())
                    user.setExpires_in(t.getExpires_in())
                    // The updated user is saved before the company request starts.
                    UserManager.getInstance().upDateUser(user)
                    getCurrentCompany()
                }

                override fun onError(msg: String) {
                    view.startLogin()
                }

            })
    }


    override fun getCurrentCompany() {
        val observable: Observable<HashMap<String, Any>> = ApiService.getInstance().getCurrentCompany()
        addSubscribe(observable, object : BaseObserver<HashMap<String, Any>>(compositeDisposable) {
            override fun onSuccess(t: HashMap<String, Any>) {
                // On success the dialog is closed, the company map is stored and the main screen
                // opens. On failure only the login screen is started.
                view.hideLoadingDialog()
                UserManager.getInstance().upDateUserCompany(t)
                view.startMain()
            }

            override fun onError(msg: String) {
                view.startLogin()
            }

        })
    }
}
