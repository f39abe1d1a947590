package com.ixterel.enterprises

import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.server.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Shared by the report, monitoring and photo tests: a signed-in start, taps on list rows and
 * workbench entries, and plain HTTP reads of the pages the app's web views are pointed at.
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
}
