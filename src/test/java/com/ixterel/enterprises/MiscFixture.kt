package com.ixterel.enterprises

import android.view.View
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.server.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the report, monitoring and photo tests: a signed-in start, taps on list rows and
 * workbench entries, and plain HTTP reads of the pages the app's web views are pointed at.
 */
object MiscFixture {
    val server: StubServer get() = AppDriver.server
    private val http = OkHttpClient()

    /** Logs in on the replacement server through the login screen and puts off the update offer the seed makes. */
    fun signIn(): AppDriver {
        val driver = AppDriver().login()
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

    /** Taps the column button of the list row showing [rowText], from its "more" popup when it is not among the first ones. */
    fun rowButton(d: AppDriver, rowText: String, button: String) {
        d.settle(8000) { d.find(rowText) != null }
        d.settle(1000)
        var row: View = d.find(rowText) ?: error("no row $rowText on ${d.screen()}")
        while (!row.hasOnClickListeners()) row = row.parent as View
        val inRow = d.views(row).filter { it.isShown }
        val direct = inRow.firstOrNull { it is android.widget.TextView && it.text.toString() == button }
        if (direct != null) {
            direct.performClick()
        } else {
            // the latest popup is kept across tests: wait for the one this tap opens
            val before = shadowOf(d.app).latestPopupWindow
            inRow.last { it is android.widget.ImageView && it.hasOnClickListeners() }.performClick()
            val list = newPopupList(d, before, 3000)
            // the popup's list shows its first items only: further ones are tapped through the list, as a scroll would reach them
            val item = (0 until list.adapter.count).first { list.adapter.getItem(it) == button }
            list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item))
        }
        d.settle(1000)
    }

    /** The list of the popup that opens after [before] (Robolectric keeps the latest popup across tests), waiting up to [ms]. */
    fun newPopupList(d: AppDriver, before: android.widget.PopupWindow?, ms: Long): android.widget.ListView {
        d.settle(ms) { shadowOf(d.app).latestPopupWindow.let { it !== before && it?.isShowing == true } }
        return d.views(shadowOf(d.app).latestPopupWindow.contentView).first { it is android.widget.ListView } as android.widget.ListView
    }

    val token: String get() = UserManager.getInstance().user.access_token

    /** GET [url] as a browser would (with the app's token header when [auth]); returns code and body. */
    fun get(url: String, auth: Boolean = true, basic: String? = null): Pair<Int, String> {
        val b = Request.Builder().url(url)
        if (auth) b.header("Authorization", "Bearer $token")
        if (basic != null) b.header("Authorization", basic)
        http.newCall(b.build()).execute().use { return it.code to (it.body?.string() ?: "") }
    }
}
