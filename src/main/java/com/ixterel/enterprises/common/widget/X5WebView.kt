/*
 * Configures a Tencent X5 WebView for general pages with JavaScript, script-opened windows, DOM
 * storage, fit-to-screen layout and pinch zoom without on-screen buttons.
 */
package com.ixterel.enterprises.common.widget

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * 腾讯X5内核WebView：开启JavaScript、DOM存储、自适应屏幕和缩放，允许http/https混合内容，
 * 页面内的链接在本WebView中打开。
 */
open class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        // a WebViewClient keeps link navigation inside this view
        setWebViewClient(WebViewClient())
        val webSetting: WebSettings = settings
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.domStorageEnabled = true
        // Together with the next line, this lays the page out at its viewport width and zooms it
        // out to fit the screen.
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        webSetting.defaultTextEncodingName = "utf-8"
        // The constant comes from the platform android.webkit.WebSettings and lets https pages
        // load http resources.
        webSetting.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
    }
}
