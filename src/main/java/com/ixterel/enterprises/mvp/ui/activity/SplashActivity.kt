/*
 * Decides where the app goes after launch, using a saved base URL and a saved user code and
 * password. If either is missing it opens the login screen. Otherwise it registers the URL,
 * queries the cert endpoint, and either asks the presenter to log in or opens the login screen; a
 * failed request also leads to login. Every navigation waits one second, then starts the target
 * activity and finishes this one.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.contract.SplashContract
import com.ixterel.enterprises.mvp.model.entity.Url
import com.ixterel.enterprises.mvp.presenter.SplashPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import java.util.concurrent.TimeUnit

/**
 * 启动页(Splash)
 */
class SplashActivity : BaseActivity<SplashPresenter>(), SplashContract.ISplashView {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate runs, so the window already carries the
        // translucent-navigation flag during base-class setup.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        super.onCreate(savedInstanceState)
    }

    override fun getBundleExtras(extras: Bundle?) {}

    override fun getLayoutId(): Int = 0

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(this)
        // The default is an empty string, so a URL that was never saved takes the login branch.
        val baseUrl = SpUtil.get("sp_base_url", "") as String
        if (baseUrl.isEmpty()) {
            startLogin()
        } else {
            // The URL goes to both RetrofitUrlManager, under the domain name "baseURL", and
            // Url.BASE_URL before the request below is made.
            RetrofitUrlManager.getInstance().putDomain("baseURL", baseUrl)
            Url.BASE_URL = baseUrl
            val user = UserManager.getInstance().user
            // A null or empty value in either field sends the user to log in by hand.
            if (user.userCode.isNullOrEmpty() || user.userPwd.isNullOrEmpty()) {
                startLogin()
            } else {
                // 已保存账号密码时先查询证书，再决定自动登录还是进入登录页
                rxLifeScope.launch({
                    // Assembly is turned off for this request, and the body is read as a plain
                    // String by SplashStringResponseParser.
                    val cert = RxBaseHttp.get("/api/sys-info/getcert")
                        .addHeader("login_type", "APP")
                        .setAssemblyEnabled(false)
                        .toParser<String>(SplashStringResponseParser())
                        .await()
                    // Only a null or empty cert lets the presenter log in automatically; any other
                    // cert opens the login page.
                    if (cert.isNullOrEmpty()) {
                        mPresenter?.login()
                    } else {
                        startLogin()
                    }
                },{
                    // Any error thrown by the request or the parser falls back to the login page.
                    startLogin()
                })
            }
        }
    }

    override fun createPresenter(): SplashPresenter? {
        return SplashPresenter()
    }

    override fun startLogin() {
        startActivity(LoginActivity::class.java)
    }

    override fun startMain() {
        startActivity(MainActivity::class.java)
    }


    /**
     * 跳转页面
     *
     * @param cls 需要跳转的activity
     */
    private fun <T> startActivity(cls: Class<T>) {
        // Waits 1000 ms, then switches to the main thread to start the activity. finish() removes
        // the splash, so Back does not return to it.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(mActivity, cls))
                finish()
            }
    }

    override fun initClick() {}

}
