/*
 * Shows a Tencent X5 web page built from the stored "baseURL" domain and the current user's access
 * token. `initViewAndData` sizes the status-bar placeholder and then calls `loadHtml`. On its
 * first call, `loadHtml` applies TBS settings, creates the web view, adds it to the parent frame
 * and loads the URL; on later calls it reloads in the same view. A chrome client forwards
 * page-load progress to the `WebProgress` bar. The status methods hand off to `StatusAction`,
 * which works on the `statusLayout` view.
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
import com.ixterel.enterprises.mvp.contract.IntelligentDecisionContract
import com.ixterel.enterprises.mvp.presenter.IntelligentDecisionPresenter

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class IntelligentDecisionActivity :
    BaseActivity<IntelligentDecisionPresenter>(),
    IntelligentDecisionContract.IIntelligentDecisionView,
    StatusAction {


    /**
     * Null until the first `loadHtml` call creates it; after that the same view is kept and
     * reused.
     */
    private var mWebView:X5WebView? = null

    override fun initClick() {

    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_intelligent_decision

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        // The placeholder gets `LinearLayout` params whose height is the real status bar height,
        // so content starts below the translucent bar.
        findViewById<FrameLayout>(R.id.fl_status_bar).layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        )
        findViewById<FrameLayout>(R.id.webview_parent).setPadding(0, 0, 0, 0)
        // Runs the configuration-change handling once with the current configuration, before the
        // page loads.
        onConfigurationChanged(resources.configuration)
        loadHtml()
    }
    private fun loadHtml(){
        var token = "Bearer" + UserManager.getInstance().user.access_token
        val fetchDomain = RetrofitUrlManager.getInstance().fetchDomain("baseURL")
        // For a domain D, the result is D + "jcpt?token=" + `token` + "&requestUrl=" + D, so the
        // same domain is both the host and a query value.
        var urls = RetrofitUrlManager.getInstance().fetchDomain("baseURL").toString() + "jcpt?token=" +token + "&requestUrl=" + fetchDomain;
        if (mWebView == null) {
            //x5内核初始化接口
            val map = HashMap<String, Any>()
            // These TBS settings are applied before the first `X5WebView` is constructed below.
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)
            // Built with the application context and added to the frame at full width and height.
            mWebView = X5WebView(applicationContext, null)
            findViewById<FrameLayout>(R.id.webview_parent).addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mWebView?.loadUrl(urls)

        } else {
            mWebView?.loadUrl(urls)
        }
        findViewById<WebProgress>(R.id.progressBar).show()
        findViewById<WebProgress>(R.id.progressBar).setColor(ContextCompat.getColor(mActivity,R.color.color_main))
        // Each call installs a new chrome client, replacing the one set before.
        mWebView?.setWebChromeClient(
        object : WebChromeClient() {


            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // At 100 the bar is hidden, but `setWebProgress` below still receives the final
                // value.
                if (newProgress >= 100) {
                    findViewById<WebProgress>(R.id.progressBar).visibility = View.GONE
                }
                findViewById<WebProgress>(R.id.progressBar).setWebProgress(newProgress)
            }
        })


    }

    override fun showComplete() {
        // The qualified super call picks `StatusAction`'s implementation explicitly.
        super<StatusAction>.showComplete()
    }

    override fun showEmpty(iconDesId: Int) {
        super<StatusAction>.showEmpty(iconDesId)
    }

    override fun showError(iconDesId: Int, listener: View.OnClickListener?) {
        super<StatusAction>.showError(iconDesId, listener)
    }

    override fun showLoading() {
        super<StatusAction>.showLoading()
    }

    override fun createPresenter(): IntelligentDecisionPresenter = IntelligentDecisionPresenter()

    /**
     * `StatusAction`'s show methods draw their loading, empty, error and complete states into this
     * layout.
     */
    override fun getStatusLayout(): BaseStatusLayout = findViewById<StatusLayoutAct>(R.id.statusLayout)

}
