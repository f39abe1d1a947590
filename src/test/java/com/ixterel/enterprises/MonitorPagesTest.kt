/*
 * Drives the monitoring list, the monitoring page, the decision page and the MTR700 page through a
 * signed-in app and checks the web view addresses those screens build. Plain HTTP reads then check
 * what the server or the device answers at those addresses. Each test signs in, reaches its screen
 * through openMenu, and waits with settle on a condition before it asserts. Company switches go
 * straight to the server, so the app only sees them the next time it loads.
 */
package com.ixterel.enterprises

import android.widget.FrameLayout
import android.widget.TextView
import com.ixterel.enterprises.MiscFixture.get
import com.ixterel.enterprises.MiscFixture.openMenu
import com.ixterel.enterprises.MiscFixture.server
import com.ixterel.enterprises.MiscFixture.signIn
import com.ixterel.enterprises.MiscFixture.switchCompany
import com.ixterel.enterprises.MiscFixture.tapRow
import com.ixterel.enterprises.MiscFixture.token
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.ui.activity.CentralizedMonitorActivity
import com.ixterel.enterprises.mvp.ui.activity.IntelligentDecisionActivity
import com.ixterel.enterprises.mvp.ui.activity.MonitorListActivity
import com.ixterel.enterprises.mvp.ui.activity.Mtr700Activity
import com.ixterel.enterprises.mvp.ui.dialog.Mtr700Dialog
import mtr700.Mtr700Device
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J25 monitoring list and page, J26 decision page, J27 MTR700 page, against the replacement server and the MTR-700 stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MonitorPagesTest {

    /**
     * Returns null while the container is missing, is empty or holds something other than the
     * com.tencent.smtt WebView, so settle conditions can poll it until the page is attached.
     */
    private fun pageUrl(driver: AppDriver, parent: Int): String? =
        (driver.top.findViewById<FrameLayout>(parent)?.getChildAt(0) as? com.tencent.smtt.sdk.WebView)?.url

    @Test
    fun monitorListOpensThePageOfTheTappedPoint() {
        val driver = signIn()
        // Waits for both the list screen and one known row, since the activity can be on top
        // before its list has loaded.
        openMenu(driver, "集中监控").settle(5000) { driver.top is MonitorListActivity && driver.find("1号地磅") != null }
        // Collects every TextView with the title id in view order, so the assertion also fixes the
        // order of the rows.
        val names = driver.views(driver.top.window.decorView).filterIsInstance<TextView>().filter { it.id == R.id.title }.map { it.text.toString() }
        assertEquals(listOf("东门门岗", "1号地磅", "成品装车区"), names)
        tapRow(driver, "1号地磅").settle(5000) { driver.top is CentralizedMonitorActivity && pageUrl(driver, R.id.webview_parent) != null }
        // The page address carries the raw token as a query parameter, plus the id 9202 of the
        // tapped point.
        assertEquals(server.baseUrl() + "jzjkApp/#/index?token=$token&id=9202", pageUrl(driver, R.id.webview_parent))
        // the page reads its point with the token it was given
        val (code, json) = get(server.baseUrl() + "api/monitor/point/9202?token=$token", auth = false)
        // With auth = false no Authorization header is sent, so a 200 shows that the query token
        // alone is accepted.
        assertEquals(200, code)
        assertTrue(json, json.contains("1号地磅"))
    }

    @Test
    fun monitorListIsLoadedAgainOnRetryAndOnPull() {
        val driver = signIn()
        // The text is read from resources so it matches the current string; the same text is
        // tapped below to retry.
        val noData = driver.app.getString(R.string.loading_no_data)
        // the account works for the logistics company, which has no monitoring points: the list offers a retry
        switchCompany("1002")
        // The switch happened only on the server, so opening the list now fetches no points and
        // the status layout shows the no-data text.
        openMenu(driver, "集中监控").settle(5000) { driver.top is MonitorListActivity && driver.find(noData) != null }
        switchCompany("1001")
        // The company is switched back before the tap, so the retry started by tapping the no-data
        // text loads the points again.
        driver.tap(noData).settle(5000) { driver.find("1号地磅") != null }
        // isShow returning false means the status layout no longer covers the list.
        assertFalse(driver.screen(), driver.top.findViewById<BaseStatusLayout>(R.id.statusLayout).isShow())
        // back at the logistics company, a pull reloads the list
        switchCompany("1002")
        // autoRefresh starts the pull refresh without a touch gesture.
        driver.top.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Polls up to ten times at 500 ms each, about five seconds in all, and stops early once
        // the no-data text appears.
        repeat(10) { if (driver.find(noData) == null) driver.pass(500) }
        assertTrue(driver.screen(), driver.find(noData) != null)
    }

    @Test
    fun decisionPageGetsTheTokenAndTheServerAddress() {
        val driver = signIn()
        openMenu(driver, "智能决策").settle(5000) { driver.top is IntelligentDecisionActivity && pageUrl(driver, R.id.webview_parent) != null }
        val url = pageUrl(driver, R.id.webview_parent)!!
        // The token follows Bearer with no space, and requestUrl repeats the server base; the
        // exact comparison means neither part is URL-encoded.
        assertEquals(server.baseUrl() + "jcpt?token=Bearer$token&requestUrl=" + server.baseUrl(), url)
        // The same address is fetched without a header, so the page must be served on its query
        // token alone.
        val (code, html) = get(url, auth = false)
        assertEquals(200, code)
        assertTrue(html, html.contains("智能决策") && html.contains("今日过磅"))
    }

    @Test
    fun mtr700AddressIsAskedForSavedAndItsPageOpened() {
        // The device is started with port 0, and the port it reports through port() forms the
        // address typed below.
        val device = Mtr700Device.start(0, "admin", "mtr@123")
        try {
            val driver = signIn()
            // Waits for the address dialog, which appears over the MTR700 activity rather than
            // replacing it, as the next assertion checks.
            openMenu(driver, "MTR700").settle(3000) { driver.dialog() is Mtr700Dialog }
            assertTrue(driver.top is Mtr700Activity && driver.dialog() is Mtr700Dialog)
            val address = "127.0.0.1:" + device.port()
            driver.type("et_address", address).type("et_user", "admin").type("et_pwd", "mtr@123").tap("btn_check")
            driver.settle(3000) { pageUrl(driver, R.id.web_view_parent) != null }
            val user = UserManager.getInstance().user
            // The values are read back from UserManager's user, so they must have been stored
            // there, not only shown.
            assertEquals(listOf(address, "admin", "mtr@123"), listOf(user.mtr_ip, user.mtr_user, user.mtr_pwd))
            // the account is no part of the address
            assertEquals("http://$address/auth", pageUrl(driver, R.id.web_view_parent))
            // the unit answers its page only to the saved account, which the web view gives on its challenge
            assertEquals(401, get("http://$address/auth", auth = false).first)
            // Credentials.basic builds a Basic header from the same user and password the device
            // was started with.
            val (code, html) = get("http://$address/auth", auth = false, basic = Credentials.basic("admin", "mtr@123"))
            assertEquals(200, code)
            assertTrue(html, html.contains("MTR-700配置"))

            // a new configuration replaces the page, and the web view that showed it is done with
            val parent = driver.top.findViewById<FrameLayout>(R.id.web_view_parent)
            // single() fails unless exactly one platform WebView sits under the container, so this
            // pins down the first page's view before reconfiguring.
            val first = driver.views(parent.getChildAt(0)).filterIsInstance<android.webkit.WebView>().single()
            driver.tap("重新配置").settle(3000) { driver.dialog() is Mtr700Dialog }
            // The dialog is confirmed again without typing anything, which replaces the page.
            driver.tap("btn_check").settle(3000)
            // One child means the old view was taken out, not stacked under the new one.
            assertEquals(1, parent.childCount)
            assertTrue(shadowOf(first).wasDestroyCalled())
        } finally {
            // The device is stopped even when an assertion fails, so it does not keep running into
            // later tests.
            device.stop()
        }
    }
}
