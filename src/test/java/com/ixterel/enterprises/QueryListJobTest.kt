package com.ixterel.enterprises

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.activity.NewDocumentActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryDetailActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.adapter.QueryAdapter
import com.ixterel.enterprises.mvp.ui.adapter.QueryDetailAdapter
import com.ixterel.enterprises.mvp.ui.adapter.QueryListAdapter
import com.ixterel.enterprises.server.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * J8 (query list) and J9 (query detail), run as a user runs them: sign in, open "采购订单" from the
 * home tiles, and work the list and its detail against the replacement server.
 */
@RunWith(RobolectricTestRunner::class)
class QueryListJobTest {
    @Test
    fun queryList_rowsPagingSearchAdvancedQueryStatusButtonAndDelete() {
        val d = AppDriver().signIn().openMenu("采购订单")

        // rows of the user's company, newest order first, one page of 10
        assertEquals(10, d.rows().size)
        assertEquals("CG2024013", d.rows().first())
        assertFalse("CG2024101" in d.rows())

        // a full page may have more behind it; pulling up loads the short last page, which ends
        // the list: a further pull asks for nothing
        assertFalse(d.noMoreData())
        d.loadMore()
        assertEquals(13, d.rows().size)
        assertTrue(d.noMoreData())
        assertFalse(d.refreshLayout().autoLoadMore())

        // text search (debounced) keeps the matching rows only
        d.type("et_search", "CG2024003").settle(5000) { d.rows() == listOf("CG2024003") }
        assertEquals(listOf("CG2024003"), d.rows())
        d.type("et_search", "").settle(5000) { d.rows().size == 10 }

        // advanced query from the drawer: supplier contains 恒通
        d.advancedQuery("deCompanyName", "恒通")
        assertEquals(listOf("CG2024012", "CG2024009", "CG2024006", "CG2024003"), d.rows())

        // a status button: audit CG2024012 in batch mode, the list reloads showing it audited
        d.tapView(d.top.findViewById<CheckBox>(R.id.cb_batch))
        d.chooseRow(0)
        d.tap("审核").settle(5000) { d.rowText(0).contains("已审核") }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertEquals("CG2024012", d.rows().first())
        assertTrue(d.rowText(0).contains("已审核"))
        d.tapView(d.top.findViewById<CheckBox>(R.id.cb_batch))

        // delete asks first; confirming removes the row
        d.type("et_search", "CG2024003").settle(5000) { d.rows() == listOf("CG2024003") }
        d.tapRowButton("订单号: CG2024003", "删除")
        assertTrue(d.screen().contains("此操作将永久删除该数据, 是否继续?"))
        d.tap("确认").settle(5000) { d.rows().isEmpty() }
        assertEquals(emptyList<String>(), d.rows())
        d.type("et_search", "").settle(5000) { d.rows().size == 10 }
        assertFalse("CG2024003" in d.loadMore().rows())

        // the floating "new" button opens the order form
        d.tap("新增").settle(5000) { d.top is NewDocumentActivity }
        assertTrue(d.top is NewDocumentActivity)
    }

    @Test
    fun queryDetail_headerSubRowsAndButtonsOfAnAuditedOrder() {
        val d = AppDriver().signIn().openMenu("采购订单")
        d.type("et_search", "CG2024009").settle(5000) { d.rows() == listOf("CG2024009") }

        d.tapView(d.rowView(0)).settle(8000) { d.top is QueryDetailActivity && d.detailRows().size > 2 }
        val rows = d.detailRows()
        // the order header, then one block per order line
        assertEquals(3, rows.size)
        val header = rows[0].childList.associate { it.fieldName to it.defaultValue }
        assertEquals("CG2024009", header["notoCode"])
        assertEquals("恒通再生", header["deCompanyName"])
        assertEquals(listOf("明细1", "明细2"), rows.drop(1).map { it.fieldExplain })
        val lines = rows.drop(1).map { r -> r.childList.associate { it.fieldName to it.defaultValue } }
        assertEquals(listOf("FG001", "FG002"), lines.map { it["invCode"] })
        assertEquals(listOf("200", "150"), lines.map { it["quantity"] })

        // the order is audited: its detail buttons refuse to edit or delete it, and it stays open
        d.tap("修改")
        assertEquals("已审核的单据不允许修改", ShadowToast.getTextOfLatestToast())
        d.tap("删除")
        assertEquals("已审核的单据不允许删除", ShadowToast.getTextOfLatestToast())
        assertTrue(d.top is QueryDetailActivity)
    }

    @Test
    fun queryList_aRowBoundAgainKeepsOneLabelPerStatus() {
        // the order list shows the order number and two yes/no statuses only
        val seed = JsonParser.parseString(StubServer.defaultSeed()).asJsonObject
        seed["modules"].asJsonArray.map { it.asJsonObject }.first { it["code"].asString == "pu_notice" }.add("list",
            JsonParser.parseString("[\"notoCode|订单号|BIG_APP_LIST_IMAGE|qa\", \"icheck|是否审核|CHECK_APP_LIST|a\", \"ivalidTmp|是否有效|CHECK_APP_LIST|\", \"id|ID||h\"]"))
        val d = AppDriver().signIn(seed.toString()).openMenu("采购订单")
        fun labels() = d.views(d.rowView(0).findViewById<View>(R.id.ll_add_status)).filterIsInstance<TextView>().map { it.text.toString() }
        val first = labels()
        assertEquals(2, first.size)

        // batch mode on and off binds the rows again
        d.tapView(d.top.findViewById<CheckBox>(R.id.cb_batch))
        d.tapView(d.top.findViewById<CheckBox>(R.id.cb_batch))
        assertEquals(first, labels())
    }

    @Test
    fun queryDetail_everyCompanyPlaceholderOfTheRecordShowsTheCurrentCompany() {
        // the server sends placeholders for the user's own company: an order bought from it, and a
        // registration that it both sends and receives
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        val tables = seed.getAsJsonObject("tables")
        tables.getAsJsonObject("pu_notice").getAsJsonArray("rows").first { it.asJsonArray[1].asString == "CG2024010" }.asJsonArray
            .apply { set(2, JsonPrimitive("currentCompanyId()")); set(3, JsonPrimitive("currentCompanyName()")) }
        tables.getAsJsonObject("tr_registry").getAsJsonArray("rows").first { it.asJsonArray[1].asString == "DJ0003" }.asJsonArray
            .apply { set(9, JsonPrimitive("currentCompanyName()")); set(10, JsonPrimitive("currentCompanyName()")) }
        val d = AppDriver().signIn(seed.toString()).openMenu("采购订单")
        val user = UserManager.getInstance().user

        // the order's record comes as a map
        d.type("et_search", "CG2024010").settle(5000) { d.rows() == listOf("CG2024010") }
        d.tapView(d.rowView(0)).settle(8000) { d.top is QueryDetailActivity && d.detailRows().isNotEmpty() }
        val order = d.detailRows()[0].childList.associate { it.fieldName to it.defaultValue }
        assertEquals(user.currentOrgName, order["deCompanyName"])
        assertEquals(user.currentOrg, order["deCompanyId"])

        // the registration's record comes as a one-row list
        d.top.onBackPressed()
        d.settle(1000).top.onBackPressed()
        d.settle(1000).openMenu("车辆登记")
        d.tap("登记号: DJ0003").settle(8000) { d.top is QueryDetailActivity && d.detailRows().isNotEmpty() }
        val registration = d.detailRows()[0].childList.associate { it.fieldName to it.defaultValue }
        assertEquals(user.currentOrgName, registration["deCompanyName"])
        assertEquals(user.currentOrgName, registration["reCompanyName"])
    }

    @Test
    fun advancedQuery_aDateRangeWithoutPresetTakesAStartAndThenAnEndOpeningThere() {
        // the order date's range box comes without a preset range
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        val list = seed.getAsJsonArray("modules").map { it.asJsonObject }.first { it["code"].asString == "pu_notice" }.getAsJsonArray("list")
        list.set(list.indexOfFirst { it.isJsonArray && it.asJsonArray[0].asString.startsWith("orderDate|") }, JsonPrimitive("orderDate|订单日期|DATA_BOX|aS"))
        val d = AppDriver().signIn(seed.toString()).openMenu("采购订单")

        // the start picker opens at now; the start alone queries from then on: no order yet
        d.tap(d.drawerRow("orderDate").findViewById<View>(R.id.cl_end_time)).tap("确定")
        val start = d.drawerRow("orderDate").findViewById<TextView>(R.id.tv_start_date).text.toString()
        assertEquals(19, start.length)
        d.confirmDrawer()
        assertEquals(emptyList<String>(), d.rows())

        // the end picker opens at the start
        d.tap(d.drawerRow("orderDate").findViewById<View>(R.id.cl_time_period_start)).tap("确定")
        assertEquals(start, d.drawerRow("orderDate").findViewById<TextView>(R.id.tv_end_date).text.toString())
    }
}

// ------------------------------------------------------------------------------------------------
// Steps shared by the query tests: what a user does on these screens, in AppDriver's terms.

/** Signs in through the login screen on the replacement server (seeded with [seed] if given) and puts off the update offer. */
private fun AppDriver.signIn(seed: String? = null): AppDriver {
    login(seed = seed).settle(5000) { find("暂不更新") != null }
    if (find("暂不更新") != null) tap("暂不更新")
    return this
}

/** Taps a menu tile by its title and waits for the list's first page. */
private fun AppDriver.openMenu(title: String): AppDriver {
    settle(10000) { find(title) != null }
    tapView(find(title) ?: error("no menu '$title' on ${screen()}"))
    settle(15000) { top is QueryListActivity && listAdapter()?.data?.isNotEmpty() == true }
    // the search box skips its first change after a 1 s debounce: text typed sooner is that change
    return settle(1200)
}

/** Clicks a view, or its nearest ancestor that listens for clicks (tiles and rows); boxes toggle. */
private fun AppDriver.tapView(view: View): AppDriver {
    var v: View? = view
    while (v != null && !v.hasOnClickListeners() && v !is CompoundButton) v = v.parent as? View
    (v ?: error("nothing clickable around $view")).performClick()
    return settle(300)
}

private fun AppDriver.listView(): RecyclerView? =
    views(top.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.isShown && it.adapter is QueryListAdapter }

private fun AppDriver.listAdapter(): QueryListAdapter? = listView()?.adapter as QueryListAdapter?

/** The order numbers of the rows the list holds, in order. */
private fun AppDriver.rows(): List<String?> =
    listAdapter()?.data.orEmpty().map { row -> row.childList.first { it.fieldName == "notoCode" }.defaultValue }

private fun AppDriver.rowView(i: Int): View = listView()!!.findViewHolderForAdapterPosition(i)!!.itemView

private fun AppDriver.rowText(i: Int): String =
    views(rowView(i)).filterIsInstance<android.widget.TextView>().filter { it.isShown }.joinToString(" | ") { it.text }

private fun AppDriver.chooseRow(i: Int): AppDriver {
    rowView(i).findViewById<CheckBox>(R.id.cb_choice).performClick()
    return settle(200)
}

private fun AppDriver.refreshLayout(): SmartRefreshLayout =
    views(top.window.decorView).filterIsInstance<SmartRefreshLayout>().first { it.isShown }

/**
 * Lets the pull animations run (the looper's clock moves only when told), pulls the list up as far
 * as the footer once it rests, then waits until the next page has arrived.
 */
private fun AppDriver.loadMore(): AppDriver {
    val before = listAdapter()!!.data.size
    settle(2000) { animate(); false }
    assertEquals(RefreshState.None, refreshLayout().state)
    assertTrue(refreshLayout().autoLoadMore())
    settle(8000) { animate(); listAdapter()!!.data.size > before }
    return settle(1000) { animate(); false }
}

private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

private fun AppDriver.noMoreData(): Boolean =
    SmartRefreshLayout::class.java.getDeclaredField("mFooterNoMoreData").let { it.isAccessible = true; it.getBoolean(refreshLayout()) }

/** Opens the drawer, types a value for one field and confirms; waits for the new first page. */
private fun AppDriver.advancedQuery(fieldName: String, value: String): AppDriver {
    drawerRow(fieldName).findViewById<EditText>(R.id.et_content).setText(value)
    return confirmDrawer()
}

/** Opens the drawer; the row of one field in it. */
private fun AppDriver.drawerRow(fieldName: String): View {
    val drawer = top.findViewById<DrawerLayout>(R.id.drawer_layout)
    drawer.openDrawer(Gravity.RIGHT)
    settle(500)
    val fields = views(top.findViewById(R.id.rl_drawers)).filterIsInstance<RecyclerView>().first { it.adapter is QueryAdapter }
    val position = (fields.adapter as QueryAdapter).data.indexOfFirst { it.fieldName == fieldName }
    return fields.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Confirms the drawer's fields; waits for the new first page. */
private fun AppDriver.confirmDrawer(): AppDriver {
    val before = rows()
    top.findViewById<View>(R.id.btn_confirmss).performClick()
    return settle(8000) { rows() != before }
}

private fun AppDriver.detailRows(): List<FormSub> =
    views(top.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is QueryDetailAdapter }
        ?.let { (it.adapter as QueryDetailAdapter).data.filterIsInstance<FormSub>().filter { r -> r.formSubmitType == "HEADER" } }
        .orEmpty()
