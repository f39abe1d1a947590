/*
 * Shows a web page for one record inside an X5 web view, under a translucent, light-mode status
 * bar. getBundleExtras stores the record id first, and then initViewAndData sizes the status-bar
 * strip, clears the container padding and calls loadHtml. loadHtml builds the page URL from the
 * "baseURL" domain held by RetrofitUrlManager, the current user's access token and that id. It
 * creates the web view on the first call and reuses it after that. A WebChromeClient passes
 * loading progress to the WebProgress bar and hides the bar once loading is done.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.common.widget.WebProgress
import com.ixterel.enterprises.common.widget.X5WebView
import com.ixterel.enterprises.mvp.contract.CentralizedMonitorContract
import com.ixterel.enterprises.mvp.presenter.CentralizedMonitorPresenter
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class CentralizedMonitorActivity : BaseActivity<CentralizedMonitorPresenter>(), CentralizedMonitorContract.ICentralizedMonitorView, StatusAction {

    private var mWebView: X5WebView? = null
    private lateinit var id: String
    private var formWidth: Float = 0f

    override fun getBundleExtras(extras: Bundle?) {
        // If the extra is missing, calling toString() on the null result stores the text "null",
        // and that text is later appended to the URL.
        id = intent.getStringExtra("id").toString()
    }

    override fun initClick() {

    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        // New LinearLayout params fix the status-bar placeholder at the dp_20 height and full
        // width, so the page content starts below the translucent bar.
        findViewById<FrameLayout>(R.id.fl_status_bar).layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.dp_20)
            )
        findViewById<FrameLayout>(R.id.webview_parent).setPadding(0, 0, 0, 0)
        // Runs the configuration-change handling once with the current configuration before the
        // first load, so it does not wait for a real change.
        this.onConfigurationChanged(resources.configuration)
        loadHtml()

    }

    private fun loadHtml() {
        val map = HashMap<String, Any>()
        map["Authorization"] =
            "Bearer" + UserManager.getInstance().user.access_token
        map["Content-Type"] = "application/json"
        map["device-type"] = "Android"
        // The path is appended straight after the domain, so the domain must carry its own
        // trailing separator. For example, domain D, token T and id 7 give
        // "Djzjkapp/#/index?token=T&id=7".
        val url =
            "${RetrofitUrlManager.getInstance()
                .fetchDomain("baseURL")}jzjkApp/#/index?token=${UserManager.getInstance().user.access_token}&id=" + id
        // On the first call the TBS settings are applied before the X5WebView is built, and the
        // view is added full-size to webview_parent. Later calls only reload the URL in the
        // existing view.
        if (mWebView == null) {
            val map = HashMap<String, Any>()
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)
            // Uses the application context rather than the activity, so the view does not hold
            // this activity as its context.
            mWebView = X5WebView(applicationContext, null)
            findViewById<FrameLayout>(R.id.webview_parent).addView(
                mWebView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            mWebView?.loadUrl(url)
        } else {
            mWebView!!.loadUrl(url)
        }
        // The bar is shown and tinted again on every load, because a finished earlier load left it
        // hidden.
        findViewById<WebProgress>(R.id.progressBar).show()
        findViewById<WebProgress>(R.id.progressBar).setColor(ContextCompat.getColor(mActivity,R.color.color_main))
        // The client is set after loadUrl and replaced on every call. Progress reported before
        // this line does not reach the bar.
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                // At 100 the bar is hidden, but setWebProgress still receives that final value.
                if (progress >= 100) {
                    findViewById<WebProgress>(R.id.progressBar).visibility = View.GONE
                }
                findViewById<WebProgress>(R.id.progressBar).setWebProgress(progress)
            }
        }
    }

    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById<StatusLayoutAct>(R.id.statusLayout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_centralized_monitor
    }

    override fun createPresenter(): CentralizedMonitorPresenter {
        return CentralizedMonitorPresenter()
    }


}
