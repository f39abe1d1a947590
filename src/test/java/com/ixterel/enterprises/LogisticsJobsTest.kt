package com.ixterel.enterprises

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.model.entity.RegisterInfo
import com.ixterel.enterprises.mvp.model.entity.Url
import com.ixterel.enterprises.mvp.model.entity.User
import com.ixterel.enterprises.mvp.ui.activity.AdjustmentQuantityActivity
import com.ixterel.enterprises.mvp.ui.activity.CallCarActivity
import com.ixterel.enterprises.mvp.ui.activity.DischargeActivity
import com.ixterel.enterprises.mvp.ui.activity.FixedDetailActivity
import com.ixterel.enterprises.mvp.ui.activity.FixedListActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.mvp.ui.activity.NewSalesActivity
import com.ixterel.enterprises.mvp.ui.activity.PuConfirmActivity
import com.ixterel.enterprises.mvp.ui.activity.QueueDetailActivity
import com.ixterel.enterprises.mvp.ui.activity.SalesContractActivity
import com.ixterel.enterprises.mvp.ui.activity.ScrapSteelActivity
import com.ixterel.enterprises.mvp.ui.activity.SecondaryDeductionActivity
import com.ixterel.enterprises.mvp.ui.activity.SupplementDetailActivity
import com.ixterel.enterprises.mvp.ui.adapter.BottomMaterialAdapter
import com.ixterel.enterprises.mvp.ui.dialog.BottomMaterialDialog
import com.ixterel.enterprises.server.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Jobs J17-J24 run as a user runs them, against the replacement server on this machine: the
 * app starts, logs in with a saved account, and each screen is opened from the workbench (or,
 * for the screens a scan opens, with the extras the scan screen gives them).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class LogisticsJobsTest {
    private lateinit var server: StubServer
    private lateinit var d: AppDriver

    @Before
    fun setUp() {
        // The first queue admits two vehicles, so that its second call finds the yard full.
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        seed.getAsJsonObject("tables").getAsJsonObject("as_dischargeaddress").getAsJsonArray("rows")
            .first { it.asJsonArray[0].asString == "8001" }.asJsonArray.set(4, Gson().toJsonTree("2"))
        server = StubServer.start(0, seed.toString())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    // ------------------------------------------------------------------------------ J21 call car

    @Test
    fun callCarListsTheWaitingVehiclesAndRefusesCallsItCannotMake() {
        openMenu("要车")
        waitText("共3车")
        assertTrue(d.texts().containsAll(listOf("豫B34567", "豫B55504", "豫D56789")))

        // No warehouse yet: the server refuses the call.
        d.type("et_call_num", "1").tap("btn_confirm")
        waitToast("请选择仓库")
        assertTrue(d.top is CallCarActivity)

        pick("tv_ckmc", "成品一库13800000001")
        // More than are queued: refused on the screen, nothing is sent.
        d.settle(1600).type("et_call_num", "5").tap("btn_confirm")
        assertEquals("叫车数量不能超过排队车数！", ShadowToast.getTextOfLatestToast())
        // No material chosen: the server refuses.
        d.settle(1600).type("et_call_num", "1").tap("btn_confirm")
        waitToast("请选择物料并输入要车数量")
        assertTrue(d.top is CallCarActivity)
        // No count at all: the server asks for one too.
        val toasts = d.settle(1600).let { ShadowToast.shownToastCount() }
        d.type("et_call_num", "").tap("btn_confirm")
        pass(8000) { ShadowToast.shownToastCount() > toasts }
        assertTrue(ShadowToast.shownToastCount() > toasts)
        assertEquals("请选择物料并输入要车数量", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun callCarRefusesCallsOnceTheQueueIsEmpty() {
        openMenu("要车")
        waitText("共3车")
        // The account turns to the logistics company, where no vehicle waits: a pull empties the list.
        MiscFixture.switchCompany("1002", server.baseUrl())
        (d.find("refreshLayout") as SmartRefreshLayout).autoRefresh()
        pass(8000) { d.find("豫B34567") == null }
        d.settle(1600).type("et_call_num", "1").tap("btn_confirm")
        assertEquals("叫车数量不能超过排队车数！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun callCarCallsTheLongestWaitingVehicleOfAMaterial() {
        openMenu("要车")
        waitText("共3车")
        pick("tv_wlmc", "螺纹钢")
        waitText("共2车")
        assertFalse(d.texts().contains("豫D56789"))
        pick("tv_ckmc", "成品一库13800000001")
        d.settle(1600).type("et_call_num", "1").tap("btn_confirm")
        d.settle(5000) { d.top is MainActivity }
        assertTrue(d.top is MainActivity)

        // The longest waiting 螺纹钢 vehicle was called: two are left waiting in all.
        tapText("要车")
        waitText("共2车")
        assertTrue(d.texts().contains("豫B55504"))
        assertFalse(d.texts().contains("豫B34567"))
    }

    // -------------------------------------------------------------------------- J22 loading info

    @Test
    fun loadingInfoIsConfirmedWithARemarkAndLeavesTheList() {
        openMenu("装车信息")
        waitText("豫B34567")
        assertTrue(d.texts().contains("豫B55504"))

        d.type("et_search", "55504").tap("tv_filter")
        d.settle(5000) { !d.texts().contains("豫B34567") }
        assertTrue(d.texts().contains("豫B55504"))

        d.type("et_search", "").tap("tv_filter")
        assertEquals("请输入正确的车牌号或物料！", ShadowToast.getTextOfLatestToast())

        tapIn("豫B55504", "cv_fixed")
        d.settle(3000) { d.top is FixedDetailActivity }
        assertTrue(d.texts().contains("1号装车位"))
        d.type("et_note", "已装车").tap("btn_save")
        waitToast("确认成功")
        // Back on the list, searched again for the same plate: nothing is waiting any more.
        d.settle(5000) { d.top is FixedListActivity }
        assertTrue(d.top is FixedListActivity)
        d.type("et_search", "55504").tap("tv_filter")
        waitText(d.app.getString(R.string.loading_no_data))
    }

    // -------------------------------------------------------------------- J23 unload, supplement

    @Test
    fun unloadListAndSupplementConfirmedOnce() {
        openMenu("卸车补货")
        waitText("豫A12345")
        assertTrue(d.texts().contains("豫C45678"))

        tapText("补量车辆")
        waitText("豫D56789")
        assertFalse(d.texts().contains("豫B55503"))
        tapIn("豫D56789", "cv_supplementcar")
        d.settle(3000) { d.top is SupplementDetailActivity }
        assertTrue(d.texts().contains("华兴钢构"))
        d.tap("btn_save")
        waitToast("确认成功")
        d.settle(3000) { d.top is DischargeActivity }

        // The list is not reloaded: the same row confirmed again is refused.
        tapIn("豫D56789", "cv_supplementcar")
        d.settle(3000) { d.top is SupplementDetailActivity }
        d.tap("btn_save")
        waitToast("已确认，请勿重复提交")
        assertTrue(d.top is SupplementDetailActivity)
    }

    // -------------------------------------------------------------- J24 call scheduling, queues

    @Test
    fun queuedVehicleIsCalledUntilTheYardIsFull() {
        openMenu("叫号调度")
        waitText("原料卸货区")
        assertTrue(d.texts().contains("排队中: 2车"))
        assertTrue(d.texts().contains("关闭"))
        tapIn("原料卸货区", "btn_call")
        d.settle(3000) { d.top is QueueDetailActivity }
        waitText("DJ0002")
        assertTrue(d.texts().contains("DJ0004"))

        tapIn("DJ0002", "startCallButton")
        waitToast("叫号成功")
        d.settle(5000) { !d.texts().contains("DJ0002") }
        assertTrue(d.texts().contains("DJ0004"))

        // One inside and one called: the yard of two is full.
        tapIn("DJ0004", "startCallButton")
        waitToast("原料卸货区厂内车辆已满")
        assertTrue(d.texts().contains("DJ0004"))

        tapText("叫号中")
        waitText("DJ0002")
        // A called vehicle can be called again.
        tapIn("DJ0002", "txt_call")
        waitToast("叫号成功")
        tapText("已入厂")
        waitText("DJ0001")
        tapIn("DJ0001", "btnRecallOrder")
        waitText("原料卸货区", inDialog = true)
        tapText("原料卸货区")
        waitToast("已改为原料卸货区")
    }

    @Test
    fun aSearchedQueueLoadsItsNextPageWithTheSameSearch() {
        // in each state of the first queue eleven more vehicles of 豫G, then two of 豫H: a search
        // for 豫G fills a page and leaves one for the next
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        val rows = seed.getAsJsonObject("tables").getAsJsonObject("tr_registry").getAsJsonArray("rows")
        val model = rows.first { it.asJsonArray[0].asString == "7002" }.asJsonArray
        val states = listOf("QUEUE", "CALL", "IN")
        states.forEachIndexed { s, state ->
            for (i in 1..13) rows.add(model.deepCopy().apply {
                val plate = (if (i <= 11) "豫G" else "豫H") + s + "%04d".format(i)
                listOf(0 to "9$s%02d".format(i), 1 to "DJ9$s%02d".format(i), 2 to plate, 13 to state).forEach { (c, v) -> set(c, JsonPrimitive(v)) }
            })
        }
        server.reset(seed.toString())
        openMenu("叫号调度")
        waitText("原料卸货区")
        tapIn("原料卸货区", "btn_call")
        d.settle(3000) { d.top is QueueDetailActivity }

        val searched = states.indices.map { s -> (1..11).map { "豫G" + s + "%04d".format(it) } }
        val loaded = listOf("排队中", "叫号中", "已入厂").mapIndexed { s, tab ->
            tapText(tab)
            d.type("et_search", "豫G").tap("tv_search")
            pass(8000) { plates() == searched[s].take(10) }
            assertEquals(searched[s].take(10), plates())
            pass(2000)
            assertTrue(d.views(d.top.window.decorView).filterIsInstance<SmartRefreshLayout>().first { it.isShown }.autoLoadMore())
            pass(8000) { plates().size > 10 }
            pass(1000)
            plates()
        }
        // each tab's next page keeps to the search: the one vehicle of 豫G left, no other
        assertEquals(searched, loaded)
    }

    @Test
    fun emptyQueueShowsNoData() {
        openMenu("叫号调度")
        tapText("厂内排队")
        waitText("厂内转运区")
        assertTrue(d.texts().contains("排队中: 0车"))
        tapIn("厂内转运区", "llModule")
        d.settle(3000) { d.top is QueueDetailActivity }
        waitText(d.app.getString(R.string.loading_no_data))
    }

    // ------------------------------------------------------------------ J17 scrap steel grading

    @Test
    fun regradingNeedsRatiosThatAddUpToAHundred() {
        scanOpens(ScrapSteelActivity::class.java, "废钢复判", "7202") { putExtra("type", 2) }
        waitText("总比例(%)：100.0")
        assertTrue(d.texts().contains("豫C45679"))
        assertTrue(d.texts().contains("重废一级"))

        val ratio = d.views(d.top.window.decorView).filterIsInstance<EditText>()
            .first { it.id == R.id.et_bl && it.text.toString() == "70" }
        ratio.setText("60")
        pass(3000) { d.texts().contains("总比例(%)：90.0") }
        assertTrue(d.texts().contains("总比例(%)：90.0"))

        d.tap("btn_save")
        tapText("保存")
        waitText("比例合计应为100，当前为90", inDialog = true)
        tapText("确认")

        ratio.setText("70")
        pass(3000) { d.texts().contains("总比例(%)：100.0") }
        d.settle(1600).tap("btn_save")
        tapText("保存")
        waitText("复判完成", inDialog = true)
        tapText("确认")
        d.settle(3000) { d.top.isFinishing }
        assertTrue(d.top !is ScrapSteelActivity)
    }

    @Test
    fun deletingAnAddedRowTakesItsRatioOffTheTotal() {
        scanOpens(ScrapSteelActivity::class.java, "废钢复判", "7202") { putExtra("type", 2) }
        waitText("总比例(%)：100.0")
        tapText("添加明细")
        waitText("明细3")
        d.views(rowOf("明细3")).filterIsInstance<EditText>().first { it.id == R.id.et_bl }.setText("10")
        pass(3000) { d.texts().contains("总比例(%)：110.0") }
        tapIn("明细3", "rl_delete")
        pass(3000) { d.texts().contains("总比例(%)：100.0") }
        assertTrue(d.screen(), d.texts().contains("总比例(%)：100.0"))
    }

    @Test
    fun gradingAsksForAGradeOnEveryRow() {
        scanOpens(ScrapSteelActivity::class.java, "废钢定级", "7201") { putExtra("type", 1) }
        waitText("总比例(%)：100.0")
        d.tap("btn_save")
        assertEquals("等级不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(d.texts().contains("是否保存？"))
    }

    @Test
    fun aGradePageThatFailedLoadsOnRetry() {
        val sheet = openGradeSheet()
        val base = Url.BASE_URL
        Url.BASE_URL = "http://127.0.0.1:1/"   // the network drops: the next page fails
        assertTrue(sheet.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        pass(8000) { d.find(d.app.getString(R.string.loading_error)) != null }
        Url.BASE_URL = base
        d.tap(d.app.getString(R.string.loading_error))
        pass(5000) { grades(sheet).size == 12 }
        assertEquals(12, grades(sheet).size)
        assertFalse(d.screen(), sheet.findViewById<BaseStatusLayout>(R.id.statusLayout).isShow())
    }

    @Test
    fun aSearchTypedWhileAPageLoadsListsWhatItFinds() {
        val sheet = openGradeSheet()
        // the server is busy while the next page is asked for and a search is typed
        synchronized(server) {
            val refresh = sheet.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            assertTrue(refresh.autoLoadMore())
            pass(1500)
            assertEquals(RefreshState.Loading, refresh.state)
            d.type("et_search", "FGT")
            pass(1500)
        }
        pass(3000)
        assertEquals((1..9).map { "FGT$it" }, grades(sheet))
    }

    // --------------------------------------------------------------- J18 secondary deduction

    @Test
    fun secondDeductionLowersTheNetWeightOnce() {
        scanOpens(SecondaryDeductionActivity::class.java, "二次扣重", "7201")
        waitText("29.4")
        d.tap("btn_save")
        assertEquals(d.find("et_eckz").let { (it as EditText).hint.toString() }, ShadowToast.getTextOfLatestToast())

        d.type("et_eckz", "1.4").settle(1600).tap("btn_save")
        waitToast("保存成功")
        d.settle(3000) { d.top !is SecondaryDeductionActivity }

        scanOpens(SecondaryDeductionActivity::class.java, "二次扣重", "7201")
        waitText("28")
        d.type("et_eckz", "1").tap("btn_save")
        waitToast("该磅单已二次扣重")
        assertTrue(d.top is SecondaryDeductionActivity)
    }

    // ------------------------------------------------------- J19 batch confirmation, quantities

    @Test
    fun salesBatchConfirmThenCancel() {
        openMenu("销售批量确认")
        waitText("豫B34567")
        assertTrue(d.find("btn_confirm")!!.isShown && d.find("btn_cencle")!!.isShown && d.find("btn_enmty")!!.isShown)

        d.tap("btn_confirm")
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast())

        tapIn("豫B34567", "cb_choices")
        d.tap("btn_confirm")
        waitToast("提交成功")
        tapIn("豫B34567", "cb_choices")
        d.tap("btn_cencle")
        waitToast("取消成功")

        // Not confirmed: cancelling is refused.
        tapIn("豫D56789", "cb_choices")
        d.tap("btn_cencle")
        waitToast("车辆豫D56789当前状态不能取消确认")
    }

    @Test
    fun purchaseBatchWeighConfirmCannotBeConfirmedAgain() {
        openMenu("采购批量确认")
        waitText("豫A12345")
        assertTrue(d.find("btn_enmty")!!.isShown)

        tapIn("豫A12345", "cb_choices")
        d.tap("btn_enmty")
        waitToast("重出成功")
        // The list holds unconfirmed and confirmed rows only: the weigh-confirmed one is gone.
        d.settle(5000) { !d.texts().contains("豫A12345") }
        assertFalse(d.texts().contains("豫A12345"))

        tapIn("豫A55505", "cb_choices")
        d.tap("btn_confirm")
        waitToast("车辆豫A55505当前状态不能确认")
    }

    @Test
    fun purchaseConfirmListIsShownAgainOnRetry() {
        openMenu("采购批量确认")
        waitText("豫A12345")
        val noData = d.app.getString(R.string.loading_no_data)
        d.type("et_search", "豫Z").tap("tv_filter")
        waitText(noData)
        d.type("et_search", "豫A")
        tapText(noData)
        waitText("豫A12345")
        assertFalse(d.screen(), d.top.findViewById<BaseStatusLayout>(R.id.statusLayout).isShow())

        // The server is out of reach: a pull to refresh fails, and its spinner stops.
        failedPullStops()
    }

    @Test
    fun quantityAdjustmentChangesTheOrderQuantity() {
        openMenu("采购订单")
        waitText("订单号: CG2024013")
        d.tapRowButton("订单号: CG2024013", "数量调整")
        d.settle(3000) { d.top is AdjustmentQuantityActivity }
        waitText("CG2024013")
        assertTrue(d.texts().contains("600.0"))

        // Below zero: the server refuses and the screen stays.
        d.type("et_sl", "-700").tap("btn_savesq")
        waitToast("焦煤调整后数量不能小于0")
        assertTrue(d.top is AdjustmentQuantityActivity)

        d.type("et_sl", "-20").tap("btn_savesq")
        waitToast(d.app.getString(R.string.newDocumentActivity_save_success))
        d.settle(3000) { d.top !is AdjustmentQuantityActivity }

        d.tapRowButton("订单号: CG2024013", "数量调整")
        d.settle(3000) { d.top is AdjustmentQuantityActivity }
        waitText("580.0")
    }

    // ------------------------------------------------------------------ J20 SAP contracts

    @Test
    fun contractsAreFilteredByCustomerNumbersAndDates() {
        openMenu("SAP销售合同")
        d.settle(500)
        d.tap("btn_confirm")
        assertEquals((d.find("et_khmc") as EditText).hint.toString(), ShadowToast.getTextOfLatestToast())

        d.type("et_khmc", "中原建材").tap("btn_confirm")
        waitText("40000101")
        // The 2023 contract ended before today.
        assertFalse(d.texts().contains("40000088"))
        assertFalse(d.texts().contains("40000135"))

        openDrawer()
        d.type("et_khmc", "华兴").type("et_zzhth", "HX-2024").tap("btn_confirm")
        waitText("40000135")
        assertFalse(d.texts().contains("40000101"))

        openDrawer()
        d.type("et_zzhth", "ZY").tap("btn_confirm")
        d.settle(5000) { !d.texts().contains("40000135") }
        assertFalse(d.texts().contains("40000135"))
        assertTrue(d.top is SalesContractActivity)

        // The server is out of reach: a pull to refresh fails, and its spinner stops.
        failedPullStops()
    }

    // ------------------------------------------------------------------------------- helpers

    /** Starts the app with a saved address and account; the splash logs in and opens the main screen. */
    private fun login() {
        d = AppDriver()
        SpUtil.put("sp_base_url", server.baseUrl())
        UserManager.getInstance().upDateUser(User().apply { setUserCode("admin"); setUserPwd("admin123") })
        d.launch()
        d.settle(10000) { d.top is MainActivity }
        assertTrue("not logged in: " + d.screen(), d.top is MainActivity)
    }

    /** The workbench entry with this title, as a user taps it. */
    private fun openMenu(title: String) {
        login()
        d.tap("item_workbench")
        d.settle(5000) { d.find(title) != null }
        tapText(title)
        d.settle(1500)
    }

    /** The screen a scan opens for a weigh record, with the extras the scan screen gives it. */
    private fun scanOpens(cls: Class<*>, title: String, id: String, extra: Intent.() -> Unit = {}) {
        if (!this::d.isInitialized) login()
        val row = hashMapOf<String, Any?>("id" to id)
        d.start(Intent(d.app, cls).putExtra("title", title).putExtra("dataMap", row).apply(extra))
        d.settle(1000)
    }

    /** The grade sheet of the first row of a grading, over twelve grades (two pages). */
    private fun openGradeSheet(): BottomMaterialDialog {
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        val grades = seed.getAsJsonObject("tables").getAsJsonObject("scrap_grade").getAsJsonArray("rows")
        for (i in 1..9) grades.add(Gson().toJsonTree(listOf("611$i", "63", "FGT$i", "FGT${i}统料", "-", "6003")))
        server.reset(seed.toString())
        scanOpens(ScrapSteelActivity::class.java, "废钢定级", "7201") { putExtra("type", 1) }
        waitText("总比例(%)：100.0")
        tapIn("明细1", "rl_variety")
        waitText("FGT7", inDialog = true)
        return d.dialog() as BottomMaterialDialog
    }

    private fun grades(sheet: BottomMaterialDialog): List<String?> =
        (sheet.findViewById<RecyclerView>(R.id.recyclerview).adapter as BottomMaterialAdapter).data.map { it.invCode }

    /**
     * Lets [ms] of time pass for the app: the main looper's clock (which runs delayed posts, such as
     * the ratio recalculation or a refresh header) moves on with the real time waited.
     */
    private fun pass(ms: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            d.settle(100) { until() }
        }
    }

    /** Stops the server, pulls the shown list to refresh and checks that the failed refresh stops its spinner. */
    private fun failedPullStops() {
        server.stop()
        val refresh = d.find("refreshLayout") as SmartRefreshLayout
        refresh.autoRefresh()
        assertTrue(refresh.state != RefreshState.None)
        pass(5000) { refresh.state == RefreshState.None }
        assertEquals(RefreshState.None, refresh.state)
    }

    private fun waitText(text: String, inDialog: Boolean = false) {
        pass(8000) { (if (inDialog) d.dialog() != null else true) && d.texts().any { it.contains(text) } }
        assertTrue("'$text' not on " + d.screen(), d.texts().any { it.contains(text) })
    }

    private fun waitToast(text: String) {
        pass(8000) { ShadowToast.getTextOfLatestToast() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** Taps the clickable view that holds this text (a list row, a tab, a sheet item). */
    private fun tapText(text: String) {
        var v: View? = d.find(text) ?: error("no '$text' on ${d.screen()}")
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        (v ?: error("'$text' is not clickable")).performClick()
        d.settle(300)
    }

    /** The list row that shows this text. */
    private fun rowOf(text: String): View {
        var row: View = d.roots().flatMap { d.views(it) }.first { it.isShown && it is TextView && it.text.toString() == text }
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    /** Taps the view with this id (or this text) inside the list row that shows this text. */
    private fun tapIn(rowText: String, target: String) {
        val row = rowOf(rowText)
        val id = d.app.resources.getIdentifier(target, "id", d.app.packageName)
        var v: View? = d.views(row).firstOrNull { (id != 0 && it.id == id) || (it is TextView && it.text.toString() == target) }
            ?: error("no $target in the row of $rowText")
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        (v ?: error("$target is not clickable")).performClick()
        d.settle(300)
    }

    /** Picks an item of the bottom sheet that the view with this id opens. */
    private fun pick(id: String, item: String) {
        d.tap(id)
        d.settle(5000) { d.dialog() != null && d.find(item) != null }
        tapText(item)
        d.settle(1000)
    }

    /** The plates of the shown queue list, in order. */
    @Suppress("UNCHECKED_CAST")
    private fun plates(): List<String?> = d.views(d.top.window.decorView).filterIsInstance<RecyclerView>()
        .firstOrNull { it.isShown && it.id == R.id.recyclerview }?.let { (it.adapter as BaseQuickAdapter<RegisterInfo, *>).data.map { r -> r.plateNumber } }.orEmpty()

    private fun openDrawer() {
        d.settle(1600)
        tapText("筛选")
        d.settle(500)
    }
}
