/*
 * Opens report screens through MiscFixture's signIn and openMenu and checks the page each one
 * loads into its X5WebView. Most tests read the page URL, fetch it with get, and check which
 * weighing numbers appear in the HTML. The filter tests edit rows of the ReportFormAdapter, open
 * the drawer by stepping its slide, confirm, and wait until the page URL changes. Some tests edit
 * a Gson copy of the default seed before signing in, so that a report's fields come without a
 * preset. The tall screen qualifier lets more filter rows be laid out at once, which filterRow
 * needs, since it asks for a row's view holder.
 */
package com.ixterel.enterprises

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixterel.enterprises.MiscFixture.get
import com.ixterel.enterprises.MiscFixture.openMenu
import com.ixterel.enterprises.MiscFixture.server
import com.ixterel.enterprises.MiscFixture.signIn
import com.ixterel.enterprises.common.widget.X5WebView
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.activity.ReportFormActivity
import com.ixterel.enterprises.mvp.ui.adapter.ReportFormAdapter
import com.ixterel.enterprises.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** J13: the report screen's filters, query, report page and combo search, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ReportFormTest {

    /**
     * Throws ClassCastException unless the report screen is on top, so callers wait for it first.
     */
    private fun report(driver: AppDriver) = driver.top as ReportFormActivity

    /**
     * The web view is the first child of webview_parent, and this stays null until that child
     * exists.
     */
    private fun pageUrl(driver: AppDriver): String? =
        (report(driver).findViewById<FrameLayout>(R.id.webview_parent).getChildAt(0) as? X5WebView)?.url

    private fun rows(driver: AppDriver): List<FormSub> =
        (report(driver).findViewById<RecyclerView>(R.id.recyclerview).adapter as ReportFormAdapter).data

    private fun openReport(title: String, seed: String? = null): AppDriver {
        val driver = signIn(seed)
        openMenu(driver, title)
        // Waits for a loaded page as well as the screen, because the tests read the URL straight
        // away.
        driver.settle(8000) { driver.top is ReportFormActivity && pageUrl(driver) != null }
        return driver
    }

    @Test
    fun reportQueriesTheServerAndShowsItsPage() {
        val driver = openReport("采购过磅统计")
        val url = pageUrl(driver)!!
        // tplId 601 is the same id the seed edit below uses to find this report.
        assertTrue(url, url.startsWith(server.baseUrl() + "api/easy/report/view?tplId=601&searchId="))
        val (code, html) = get(url)
        assertEquals(200, code)
        // this month's purchase weighings, not the one 45 days ago and no sales
        assertTrue(html, html.contains("BD7501") && html.contains("BD7506"))
        assertFalse(html.contains("BD7509") || html.contains("BD7503"))
    }

    @Test
    fun dateRangeFilterStartsAtItsPreset() {
        val driver = openReport("采购过磅统计")
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Goes back one calendar month, not a fixed count of days.
        val monthAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time
        val range = rows(driver).first { it.searchType == "datePickerRange" }
        // The preset gives "start,end" in yyyy-MM-dd form, running from a month back to today.
        assertEquals(day.format(monthAgo) + "," + day.format(java.util.Date()), range.submitValue)
        assertEquals(range.submitValue, range.defaultValue)
    }

    @Test
    fun aDateRangeWithoutPresetQueriesEveryDay() {
        val driver = openReport("销售过磅统计")
        val range = rows(driver).first { it.searchType == "datePickerRange" }
        // Without a preset the range stays null, and the page then covers every day.
        assertEquals(null, range.submitValue)
        val html = get(pageUrl(driver)!!).second
        // every sales weighing, of today and of earlier days; no purchases
        assertTrue(html, html.contains("BD7503") && html.contains("BD7507") && html.contains("BD7508"))
        assertFalse(html, html.contains("BD7501"))
    }

    /** The text field of the filter row [field] in the drawer. */
    private fun filterField(driver: AppDriver, field: String): EditText =
        filterRow(driver, rows(driver).indexOfFirst { it.field == field }).findViewById(R.id.et_content)

    /** The filter row at [position] in the drawer. */
    private fun filterRow(driver: AppDriver, position: Int): View =
        report(driver).findViewById<RecyclerView>(R.id.recyclerview).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun dateFiltersOpenAtTheirValueAndKeepThePickedDays() {
        // the purchase report's weighing-date range comes without a preset, beside a day field preset to today
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        val fields = seed.getAsJsonArray("reports").map { it.asJsonObject }.first { it["tplId"].asString == "601" }.getAsJsonArray("fields")
        // Index 3 holds the preset of the first field, which is the date range; it is removed, and
        // the day field added below uses onDay in that slot.
        fields[0].asJsonArray.remove(3)
        fields.add(Gson().fromJson("[\"datePicker\",\"weighDate\",\"过磅日\",\"onDay\"]", JsonArray::class.java))
        val driver = openReport("采购过磅统计", seed.toString())
        // The screen's text serves as the failure message.
        assertTrue(driver.screen(), pageUrl(driver) != null)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(java.util.Date())

        // the day field's picker opens at its day, and a pick keeps a day
        val day = rows(driver).indexOfFirst { it.searchType == "datePicker" }
        // Confirming without moving the wheels keeps the picker's opening value, so today here
        // shows that it opened at the field's day.
        driver.tap(filterRow(driver, day).findViewById<View>(R.id.tv_area)).tap("确定")
        assertEquals(today, rows(driver)[day].submitValue)

        // the range takes a start, then an end whose picker opens at the start
        val range = rows(driver).indexOfFirst { it.searchType == "datePickerRange" }
        // A start alone is stored with no comma.
        driver.tap(filterRow(driver, range).findViewById<View>(R.id.tv_search)).tap("确定")
        assertEquals(today, rows(driver)[range].submitValue)
        // The end picker opens at the start, so confirming it right away gives "today,today".
        driver.tap(filterRow(driver, range).findViewById<View>(R.id.tv_delete)).tap("确定")
        assertEquals("$today,$today", rows(driver)[range].submitValue)
    }

    /**
     * Opens the filter drawer from the top bar and confirms. Robolectric draws no frames, so the
     * drawer's slide is stepped here as each drawn frame would step it.
     */
    private fun confirmFilters(driver: AppDriver) {
        driver.tap("iv_more")
        val drawer = report(driver).findViewById<DrawerLayout>(R.id.drawer_layout)
        // 50 steps of 20 ms move the looper clock 1 s, and computeScroll after each step moves the
        // drawer's scroller along.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
        driver.tap("btn_confirm")
    }

    @Test
    fun searchIdKeepsTheFilterForTheReportPage() {
        val driver = openReport("采购过磅统计")
        val first = pageUrl(driver)
        filterField(driver, "plateNumber").setText("豫A12345")
        confirmFilters(driver)
        // Confirming gives a new searchId, so the URL changes once the filtered page has loaded.
        driver.settle(5000) { pageUrl(driver) != first }
        val url = pageUrl(driver)!!
        assertTrue(url != first)
        val html = get(url).second
        assertTrue(html, html.contains("BD7501"))
        assertFalse(html, html.contains("BD7504") || html.contains("BD7506"))
        // an unknown searchId finds nothing kept
        val other = get(url.substringBefore("searchId=") + "searchId=none").second
        assertFalse(other.contains("BD7501"))
    }

    @Test
    fun comboSearchOffersColumnValuesAndFiltersByTheChosenCode() {
        val driver = openReport("采购过磅统计")
        val first = pageUrl(driver)
        filterField(driver, "deCompanyName").setText("恒通")
        // Typing into a combo field opens a popup of matching column values, and this waits until
        // it shows.
        driver.settle(3000) { shadowOf(driver.app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(driver.app).latestPopupWindow!!
        val list = popup.contentView.findViewById<ListView>(R.id.listview)
        assertEquals(listOf("恒通再生"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Picks position 0, the only value offered; no item view is needed here.
        list.performItemClick(null, 0, 0)
        driver.settle(300)
        val row = rows(driver).first { it.field == "deCompanyName" }
        assertEquals("恒通再生", row.submitValue)
        confirmFilters(driver)
        driver.settle(5000) { pageUrl(driver) != first }
        val html = get(pageUrl(driver)!!).second
        assertTrue(html, html.contains("BD7506"))
        assertFalse(html, html.contains("BD7501"))
    }

    @Test
    fun plateMenuLoadsThePlateReportWithoutFilters() {
        val driver = openReport("供应商汇总")
        // A plate menu loads a fixed path with no searchId, and the filter button and drawer are
        // hidden.
        assertEquals(server.baseUrl() + "api/report/data/plate/cg01", pageUrl(driver))
        assertEquals(View.GONE, report(driver).findViewById<View>(R.id.iv_more).visibility)
        assertEquals(View.GONE, report(driver).findViewById<View>(R.id.rl_drawer).visibility)
        val (code, html) = get(pageUrl(driver)!!)
        assertEquals(200, code)
        assertTrue(html, html.contains("晋源煤业") && html.contains("恒通再生"))
        assertFalse(html, html.contains("中原建材"))
    }
}
