/*
 * Sets up process-wide services when the application starts. The constructor registers default
 * pull-to-refresh header and footer factories. onCreate stores the application context, installs
 * the crash handler, starts push and file services, begins X5 web core initialization and builds
 * the shared HTTP client. Every request RxHttp assembles then passes through createParam, which
 * adds a device-type header and, when the current user has a token, a bearer Authorization header.
 * The companion exposes the stored context, which can only be read after onCreate has run.
 */
package com.ixterel.enterprises.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.multidex.MultiDexApplication
import cn.jpush.android.api.JPushInterface
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.tencent.smtt.sdk.QbSdk
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.manager.FileManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.parser.CustomGsonConverterFactory
import com.ixterel.enterprises.common.parser.RequestInterceptor
import com.ixterel.enterprises.common.util.CrashHandler
import com.ixterel.enterprises.common.util.LogUtil
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.common.widget.CustomHeaderView
import com.ixterel.enterprises.mvp.model.api.SSLSocketClient
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.param.Param

/**
 * 全局变量
 */

class MineApp : MultiDexApplication() {

    init {
        // The factories are static on SmartRefreshLayout, so registering them here covers every
        // refresh layout created later in the process. The companion helpers are called each time
        // a layout needs a header or footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context, layout -> createRefreshHeader(context, layout) })
        SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context, layout -> createRefreshFooter(context, layout) })
    }

    /**
     * When invoked for an uncaught exception, it ignores the thread and throwable and reopens the
     * app through restartApp.
     */
    private var restartHandler = Thread.UncaughtExceptionHandler { thread, throwable -> restartApp() }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that anything started below that reads MineApp.context finds it set;
        // because the field is lateinit, reading it before this line throws.
        mContext = this
        CrashHandler.getInstance().init(applicationContext, javaClass)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        FileManager.init()

        //腾讯浏览器初始化
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5Core: Boolean) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                LogUtil.e("app", " onViewInitFinished is $isX5Core")
            }

            override fun onCoreInitFinished() {

            }
        }
        // x5内核初始化接口
        //非wifi情况下，主动下载x5内核
        QbSdk.setDownloadWithoutWifi(true)

        //参数 文件预览 开启极速模式
        val map: MutableMap<String, Any> = HashMap()
        map["use_speedy_classloader"] = true
        // The settings map is handed to QbSdk before initX5Environment starts loading the core.
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        // Results arrive through cb, which only logs whether the X5 core loaded;
        // onCoreInitFinished does nothing.
        QbSdk.initX5Environment(applicationContext, cb)

        // Write, read and connect timeouts are each 15000 ms (15 s). TLS handling comes from
        // SSLSocketClient, and RequestInterceptor runs on every request made with this client.
        val okhttpBuilder = OkHttpClient.Builder()
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(RequestInterceptor())


        // Makes the built client RxHttp's global client; setOnParamAssembly routes every request
        // param through createParam before it goes out.
        RxHttpPlugins.init(okhttpBuilder.build())
                .setDebug(true)
                .setConverter(CustomGsonConverterFactory.create())
                .setOnParamAssembly { param -> this.createParam(param) }
    }

    /**
     * 创建公共请求参数
     */
    private fun createParam(param: Param<*>): Param<*> {
        // isNullOrEmpty skips the header for a null or empty token, so requests made before login
        // carry only device-type. Example: token abc gives Authorization: Bearer abc.
        if (!UserManager.getInstance().user.access_token.isNullOrEmpty()) {
            val token = "Bearer " + UserManager.getInstance().user.access_token
            param.addHeader("Authorization", token)
        }

       param.addHeader("device-type", "Android")
        return param
    }


    private fun restartApp() {
        // An empty stored base URL, which is also the default when the key is absent, reopens
        // LoginActivity; any other value reopens MainActivity. NEW_TASK is needed because the
        // start comes from the application, not from an activity.
        val baseUrl = SpUtil.get("sp_base_url", "") as String
        if (baseUrl.isEmpty()) {
            val mainIntent = Intent(this@MineApp, LoginActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(mainIntent)
        } else {
            val mainIntent = Intent(this@MineApp, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(mainIntent)
        }
        // The process is killed after startActivity, so the chosen screen is launched in a new
        // process rather than in the failed one.
        Process.killProcess(Process.myPid())
    }

    companion object {

        /**
         * Set only in onCreate; reading context before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mContext: Context

        val context: Context
            get() = mContext

        /**
         * 配置下拉刷新头：主题色 + 高度
         */
        private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            layout.setPrimaryColorsId(R.color.color_F3F3F3)//全局设置主题颜色
            layout.setHeaderHeight(70f)//全局设置主体高度
            return CustomHeaderView(context)
        }

        /**
         * 配置加载更多时的主题色
         */
        private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            layout.setFooterHeight(60f)//全局设置主体高度
            // REFRESH_FOOTER_NOTHING is static, so this sets the no-more-data text for every
            // ClassicsFooter, and it is reassigned each time a footer is created.
            ClassicsFooter.REFRESH_FOOTER_NOTHING = "我是有底线的"
            val footer = ClassicsFooter(context)
            footer.setPrimaryColorId(R.color.color_F5F6F5)
            footer.setTextSizeTitle(13f)
            return footer
        }
    }

}
