package com.ixterel.enterprises

import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.server.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Shared by the report, monitoring, photo and logistics tests: a signed-in start, taps on list rows and
 * workbench entries, plain HTTP reads of the pages the app's web views are pointed at, and a company
 * switch of the account on the server.
 */
object MiscFixture {
    val server: StubServer get() = AppDriver.server
    private val http = OkHttpClient()

    /** Logs in on the replacement server (on [seed] if given) through the login screen and puts off the update offer the seed makes. */
    fun signIn(seed: String? = null): AppDriver {
        val driver = AppDriver().login(seed = seed)
        check(driver.top is MainActivity) { "not signed in: " + driver.screen() }
        driver.settle(3000) { driver.find("暂不更新") != null }
        driver.find("暂不更新")?.let { driver.tap("暂不更新") }
        return driver
    }

    /** Opens a workbench entry by its title, as a user taps it in the grid. */
    fun openMenu(driver: AppDriver, title: String): AppDriver {
        driver.tap("item_workbench").settle(3000) { driver.find(title) != null }
        return tapRow(driver, title)
    }

    /** Taps the row that shows [text] (the text view itself has no listener in list rows). */
    fun tapRow(driver: AppDriver, text: String): AppDriver = driver.tap(text).settle(1500)

    val token: String get() = UserManager.getInstance().user.access_token

    /** GET [url] as a browser would (with the app's token header when [auth]); returns code and body. */
    fun get(url: String, auth: Boolean = true, basic: String? = null): Pair<Int, String> {
        val b = Request.Builder().url(url)
        if (auth) b.header("Authorization", "Bearer $token")
        if (basic != null) b.header("Authorization", basic)
        http.newCall(b.build()).execute().use { return it.code to (it.body?.string() ?: "") }
    }

    /** Turns the signed-in account to company [id] on the server at [base], as the account does on another handset. */
    fun switchCompany(id: String, base: String = server.baseUrl()) {
        val put = Request.Builder().url(base + "api/sys-user/switch-org/$id").header("Authorization", "Bearer $token").put(ByteArray(0).toRequestBody())
        http.newCall(put.build()).execute().use { check(it.body!!.string().contains("切换成功")) }
    }
}
