/*
 * Shows an MTR700 unit's configuration web page in an X5 web view, using the IP address stored on
 * the current user. On start it asks for settings through Mtr700Dialog when no IP is stored, and
 * otherwise loads the page at once. A top-bar button reopens the dialog at any time. Each
 * confirmed dialog rebuilds the web view and reloads the page, while a progress bar tracks
 * loading. mWebView holds the single live web view, which is destroyed when the activity ends.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.widget.X5MtrWebView
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.dialog.Mtr700Dialog

import kotlinx.android.synthetic.main.activity_mtr700.*

import java.util.HashMap

class Mtr700Activity : BaseActivity1() {

    /**
     * Null until the first page load, and replaced on every reload.
     */
    private var mWebView: X5MtrWebView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_mtr700
    }

    override fun initClick() {

    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("Mtr700配置")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
                .setOnClickListener {
                    finish()
                }
        addRightView()
        // A missing or empty IP means no unit is configured yet, so the dialog comes first.
        if (UserManager.getInstance().user.mtr_ip.isNullOrEmpty()) {
            showMtr700Dialog()
        } else {
            loadMtr700ConfigPage()
        }
    }

    private fun addRightView() {
        // Posted so that top_bar has been laid out and its height is known when sizing the button.
        top_bar.post {
            val button = Button(mActivity)
            button.minHeight = top_bar.height
            button.setBackgroundResource(0)
            button.gravity = Gravity.CENTER
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            button.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black))
            button.gravity = Gravity.CENTER
            button.text = "重新配置"
            button.setOnClickListener {
                showMtr700Dialog()
            }
            top_bar.addRightView(button, 0)
        }
    }

    private fun showMtr700Dialog() {
        Mtr700Dialog(mActivity, object : OnSelectedListener<Any?> {
            // The selected value is ignored; the page is rebuilt from the IP stored on the user.
            override fun onSelected(t: Any?) {
                loadMtr700ConfigPage()
            }
        }).show()
    }

    private fun loadMtr700ConfigPage() {
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // These settings are applied before the new X5 web view is created.
        QbSdk.initTbsSettings(map)
        // A new configuration replaces the page: the previous web view is removed and destroyed.
        mWebView?.let {
            web_view_parent.removeView(it)
            it.destroy()
        }
        mWebView = X5MtrWebView(applicationContext, null)
        web_view_parent.addView(mWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val user = UserManager.getInstance().user
        // The account stays out of the address: X5MtrWebView answers the unit's HTTP basic challenge with it.
        val url = "http://${user.mtr_ip}/auth"
        mWebView?.loadUrl(url)
        progressBar.show()
        progressBar.setColor(ContextCompat.getColor(mActivity, R.color.color_main))
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // At 100 the bar is hidden; a later reload makes it visible again through
                // progressBar.show().
                if (newProgress >= 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.setWebProgress(newProgress)
                }
            }
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before the base teardown so that it does not outlive the
        // activity.
        mWebView?.destroy()
        super.onDestroy()
    }

}
