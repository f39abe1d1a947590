/*
 * Drives the document screens end to end under Robolectric, checking toasts, whether an activity
 * is finishing, what the screen shows and the form's submitValue data. Each test logs in through
 * AppDriver, opens a list, opens the form activity and fills its rows through the private helpers.
 * The helpers find a form row by the text one of its TextViews shows, climb to that row's
 * RecyclerView child, and then reach its widgets by resource id name (et_content, tv_content,
 * ll_error, iv_scan). The field d is set anew only by login(), so every test must reach login,
 * directly or through openList, openWorkbenchList or openWeighItems, before any helper uses d.
 * Where the screen loads from the server, waits use settle with a time limit and a condition
 * rather than a fixed pause.
 */
package com.ixterel.enterprises

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.android.phone.scancode.export.adapter.MPScanner
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixterel.enterprises.mvp.contract.NewDocumentContract
import com.ixterel.enterprises.mvp.ui.activity.FormSubActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.mvp.ui.activity.NewDocumentActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.activity.ScanCodeActivity
import com.ixterel.enterprises.mvp.ui.activity.SubmitActivity
import com.ixterel.enterprises.mvp.ui.dialog.BottomChoiceDialog
import com.ixterel.enterprises.server.StubServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * J10 new/edit/copy document, J11 form sub page and J12 submit page, driven through the app's own
 * screens against the stand-in server; then the form's rules (required, regex, formula, date
 * default, copy-back mapping). A tall screen keeps every form row laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1800dp")
class DocumentJobsTest {
    /**
     * Assigned only in login(); touching it before login throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var d: AppDriver

    // ---------------------------------------------------------------- J10

    @Test
    fun createOpensTheFormAPickerFillsItAndSaveAddsTheRowTheListShows() {
        // openList returns only once the list shows both the 新增 button and the row 订单号: CG2024013,
        // so the seeded orders have loaded before the form opens.
        openList("采购订单")
        val form = openForm("新增")
        // d.screen() is the assertion message, so a failure prints what was on screen.
        assertTrue(d.screen(), d.find("供应商") != null && d.find("单价(元)") != null && d.find("添加明细") != null)

        pick("供应商", "豫北矿业")
        assertEquals("豫北矿业", value("供应商"))
        typeRow("单价(元)", "1234.5")
        tapRow("订单日期")
        // tapRow opens the date picker and confirmPicker accepts it at its opening value, which
        // the next line expects to be today as yyyy-MM-dd.
        confirmPicker()
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().time), value("订单日期"))
        d.tap("添加明细")
        pick("物料", "螺纹钢")
        typeRow("数量(吨)", "35")

        // settle with a condition returns as soon as the form activity is finishing, with 5000 as
        // the limit.
        d.tap("btn_save").settle(5000) { form.isFinishing }
        assertTrue(d.screen(), form.isFinishing)
        assertEquals("保存成功", toast())
        // The list reloads after the form closes, so the test waits for the new price to appear
        // rather than reading at once.
        d.settle(5000) { d.find("1234.5") != null }
        val shown = d.texts()
        assertTrue(d.screen(), shown.contains("1234.5") && shown.contains("豫北矿业") && shown.contains("螺纹钢"))
    }

    @Test
    fun editOpensTheRecordFilledAndSavesIt() {
        openList("采购订单")
        d.tapRowButton("订单号: CG2024013", "修改")
        // Waits on both the activity class and the supplier text, since the form can be on top
        // before the record's values have filled it.
        d.settle(8000) { d.top is NewDocumentActivity && d.find("晋源煤业") != null }
        val form = d.top
        assertEquals("晋源煤业", value("供应商"))
        // Typed fields are read from their EditText through field(); chooser rows such as the
        // supplier are read from tv_content through value().
        assertEquals("1870", field("单价(元)").text.toString())

        typeRow("单价(元)", "1888")
        d.tap("btn_save").settle(5000) { form.isFinishing }
        assertTrue(d.screen() + " " + toast(), form.isFinishing)
        // The refresh reloads the list so the saved price replaces 1870.
        pullToRefresh()
        d.settle(5000) { d.find("1888") != null }
        // Checks both that the new price shows and that the old one appears nowhere on screen.
        assertTrue(d.screen(), d.texts().contains("1888") && !d.texts().contains("1870"))
    }

    @Test
    fun editSavesAFormattedValueAsShown() {
        // the order form keeps its price with two decimals
        openList("采购订单", orderFieldAs("price|单价(元)||rn"))
        d.tapRowButton("订单号: CG2024013", "修改")
        d.settle(8000) { d.top is NewDocumentActivity && d.find("晋源煤业") != null }
        val page = d.top
        // With the spec price|单价(元)||rn the stored 1870 shows as 1870.00, and the save below must
        // still finish with that text in the field.
        assertEquals("1870.00", field("单价(元)").text.toString())

        d.tap("btn_save").settle(5000) { page.isFinishing }
        assertTrue(d.screen() + " " + toast(), page.isFinishing)
    }

    @Test
    fun copyOpensFilledFromTheCopySourceAndSavesANewRow() {
        openList("采购订单")
        d.tapRowButton("订单号: CG2024012", "复制")
        // Waits for the copied supplier, which shows only once the copy source has loaded.
        d.settle(8000) { d.top is NewDocumentActivity && d.find("恒通再生") != null }
        val form = d.top
        assertEquals("恒通再生", value("供应商"))
        assertEquals("2700", field("单价(元)").text.toString())
        // The detail row's material is filled too, so the copy carries detail rows as well as main
        // fields.
        assertEquals("废钢", value("物料"))

        typeRow("单价(元)", "2711")
        d.tap("btn_save").settle(5000) { form.isFinishing }
        assertTrue(d.screen() + " " + toast(), form.isFinishing)
        pullToRefresh()
        d.settle(5000) { d.find("2711") != null }
        // The copy is a new order; the one it was copied from keeps its price.
        assertTrue(d.screen(), d.texts().contains("2711") && d.texts().contains("2700"))
    }

    @Test
    fun aScanFieldIsFilledByTheCameraScan() {
        openWorkbenchList("出入库单")
        // Granted before the tap, so the scan activity opens without a permission prompt.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA)
        d.tap("新增").settle(8000) { d.top is NewDocumentActivity && d.find("车辆登记号") != null }
        // inRow looks for iv_scan only inside the row showing 车辆登记号, not anywhere on screen.
        d.tap(inRow("车辆登记号", "iv_scan"))
        d.settle(3000) { d.top is ScanCodeActivity }
        val scan = d.top
        // the plate decodes to its registration
        d.scan("豫A12345").settle(4000) { scan.isFinishing }
        // The field holds DJ0001, not the scanned plate text.
        assertEquals("DJ0001", field("车辆登记号").text.toString())
    }

    @Test
    fun aPickedPlateFillsTheFieldsItsMappingNames() {
        login()
        d.tap("销售订单")
        d.settle(8000) { d.top is QueryListActivity && d.find("新增") != null }
        d.tap("新增").settle(8000) { d.top is NewDocumentActivity && d.find("司机") != null }
        typeRow("车牌号", "豫A")
        // Typing into the plate field opens a suggestion popup; the test waits for it before
        // reading its ListView.
        d.settle(5000) { d.popup() != null }
        val list = d.views(d.popup()!!.contentView).first { it is ListView } as ListView
        assertTrue(list.adapter.count > 1)
        // typing on narrows the shown matches, and a pick is one of them
        typeRow("车牌号", "豫A8")
        // The wait reads the same adapter it found earlier, so the narrowing must happen in that
        // list.
        d.settle(5000) { list.adapter.count == 1 }
        assertEquals(listOf("豫A88888"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        d.tap("豫A88888").settle(500)
        assertEquals("豫A88888", field("车牌号").text.toString())
        // Picking the plate also fills the driver field.
        assertEquals("赵六", field("司机").text.toString())
    }

    @Test
    fun aYesNoChoiceIsKeptInTheForm() {
        // This list is waited on by a contract row, passed in place of the default row CR2024001.
        openWorkbenchList("采购合同", "合同号: HT2024002")
        d.tap("新增").settle(8000) { d.top is NewDocumentActivity && d.find("自动续签") != null }
        d.tap("是")
        // Reads the form data through the view contract: dataList index 0 is the main group, whose
        // childList holds each field with its submitValue.
        val rows = (d.top as NewDocumentContract.INewDocumentView).dataList
        // The choice is kept as the string "true", not as the label that was tapped.
        assertEquals("true", rows[0].childList.first { it.fieldName == "autoRenew" }.submitValue)
    }

    @Test
    fun aPickerWhoseLoadFailedMidwayLoadsAgainOnSearch() {
        openList("采购订单")
        openForm("新增")
        // the sheet's template comes, then the network drops: its next request fails
        synchronized(AppDriver.server) {
            // The tap, a one-second settle and the switch of the baseURL domain all run while
            // holding AppDriver.server's monitor; after the switch the picker's next request goes
            // to port 1 on the loopback address.
            tapRow("供应商")
            d.settle(1000)
            RetrofitUrlManager.getInstance().putDomain("baseURL", "http://127.0.0.1:1/")
        }
        // Waits for the picker to show the loading_error text.
        d.settle(5000) { d.find(d.app.getString(R.string.loading_error)) != null }
        assertTrue(d.screen(), d.dialog() is BottomChoiceDialog && d.find(d.app.getString(R.string.loading_error)) != null)
        // The domain is restored before searching, so the search's load reaches the server again.
        RetrofitUrlManager.getInstance().putDomain("baseURL", AppDriver.server.baseUrl())

        // Typing into et_search is what makes the picker load again.
        d.type("et_search", "豫北").settle(5000) { d.find("豫北矿业") != null }
        assertTrue(d.screen(), d.find("豫北矿业") != null)
    }

    // ---------------------------------------------------------------- J11, J12

    @Test
    fun formSubPageOfAWeighRowAddsAnItemAndConfirms() {
        openWeighItems()
        val page = d.top
        // The item page opens showing weigh ticket BD7501 with a single row, 明细1.
        assertTrue(d.screen(), d.texts().containsAll(listOf("BD7501", "明细1", "[散装焦煤]")))

        d.tap("新增明细")
        d.settle(8000) { d.top is NewDocumentActivity && d.find("项目") != null }
        val form = d.top
        typeRow("项目", "焦粉")
        typeRow("件数", "2")
        typeRow("重量(吨)", "0.8")
        d.tap("btn_save").settle(5000) { form.isFinishing }
        assertTrue(d.screen() + " " + toast(), form.isFinishing)
        // After the sub form closes, the item page reloads and gains 明细2.
        d.settle(8000) { d.find("明细2") != null }
        assertTrue(d.screen(), d.texts().containsAll(listOf("明细2", "[焦粉]", "[0.8]")))

        d.tap("全部确认")
        // 全部确认 finishes the item page itself, not just a dialog.
        d.settle(5000) { page.isFinishing }
        assertTrue(d.screen() + " " + toast(), page.isFinishing)
        assertEquals("操作成功", toast())
    }

    @Test
    fun inStoreOpensTheDocumentsItems() {
        openWorkbenchList("出入库单")
        d.tapRowButton("单号: CR2024002", "入库明细")
        d.settle(8000) { d.top is FormSubActivity && d.find("明细2") != null }
        assertTrue(d.screen(), d.texts().containsAll(listOf("CR2024002", "明细1", "明细2", "螺纹钢", "线材")))
    }

    @Test
    fun submitPageAfterAScanSavesTheScannedItem() {
        openWeighItems()
        val page = d.top
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA)
        d.tap("扫码添加")
        // Because of &&, simulateScan is called only once the scan activity is on top, and the
        // wait ends when it returns true.
        d.settle(5000) { d.top is ScanCodeActivity && MPScanner.simulateScan("KS001") }
        d.settle(8000) { d.top is SubmitActivity && d.find("铁矿石") != null }
        val submit = d.top

        d.tap("btn_save").settle(5000) { submit.isFinishing }
        assertTrue(d.screen() + " " + toast(), submit.isFinishing)
        assertEquals("操作成功", toast())
        // The page lists the saved item once it loads its rows again.
        d.start(page.intent)
        d.settle(8000) { d.top !== page && d.find("明细2") != null }
        assertTrue(d.screen(), d.texts().containsAll(listOf("明细2", "[铁矿石]")))
    }

    // ---------------------------------------------------------------- the form's rules

    @Test
    fun aRequiredFieldLeftEmptyStopsTheSave() {
        openList("采购订单")
        val form = openForm("新增")
        typeRow("单价(元)", "100")
        // A fixed settle, since the save is expected to stop and there is no change to wait for.
        d.tap("btn_save").settle(1500)
        assertEquals("供应商不能为空", toast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun aValueFailingTheFieldsRegexStopsTheSave() {
        openList("采购订单")
        val form = openForm("新增")
        pick("供应商", "晋源煤业")
        // 12元 holds a character that is not a digit, so the price rule rejects it.
        typeRow("单价(元)", "12元")
        d.tap("btn_save").settle(1500)
        assertEquals("单价必须是数字", toast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun aValueMatchingARuleWithAnEscapedSlashSaves() {
        openList("采购订单")
        val form = openForm("新增")
        pick("供应商", "晋源煤业")
        typeRow("单价(元)", "100")
        // the rule is ^\d{4}\/\d+$
        typeRow("批号", "2024/15")
        // Saving succeeds only if the rule's escaped slash matches the plain slash in 2024/15.
        d.tap("btn_save").settle(5000) { form.isFinishing }
        assertEquals("保存成功", toast())
        assertTrue(d.screen(), form.isFinishing)
    }

    @Test
    fun aFormulaSumsTheDetailRowsIntoTheMainField() {
        openList("采购订单")
        openForm("新增")
        d.tap("添加明细")
        typeRow("数量(吨)", "1.5")
        assertEquals("1.5", field("合计数量").text.toString())
        d.tap("添加明细")
        // Index 1 picks the second detail row's quantity, since both detail rows show the same
        // label.
        typeRowAt("数量(吨)", 1, "2.25")
        // 1.5 + 2.25 = 3.75.
        assertEquals("3.75", field("合计数量").text.toString())
        // a whole sum shows neither zeros nor a dot after it
        typeRowAt("数量(吨)", 1, "2.5")
        // 1.5 + 2.5 = 4.0, which shows as 4.
        assertEquals("4", field("合计数量").text.toString())
    }

    @Test
    fun aDateDefaultIsResolvedFromTheTemplate() {
        openList("采购订单")
        openForm("新增")
        // Three days from now.
        val inThreeDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        val shown = value("交货时间")
        assertTrue(shown, shown.startsWith(SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(inThreeDays.time)))
        // 19 characters is the length of yyyy-MM-dd HH:mm:ss, so the value carries a time after
        // the date.
        assertEquals(19, shown.length)
    }

    @Test
    fun aTimeFieldOpensAtItsValueAndKeepsItsDate() {
        // the delivery time is a time field
        openList("采购订单", orderFieldAs("deliverDate|交货时间|TIME_BOX_TIM|"))
        openForm("新增")
        val shown = value("交货时间")
        tapRow("交货时间")
        confirmPicker()
        // Confirming the time picker unchanged must give back the same text, date part included.
        assertEquals(shown, value("交货时间"))
    }

    @Test
    fun aPickedRowIsCopiedBackIntoTheMappedFields() {
        openList("采购订单")
        openForm("新增")
        pick("供应商", "豫北矿业")
        d.tap("添加明细")
        pick("物料", "铁矿石")
        // The picked rows' fields go to the form fields their mapping names: name to the
        // supplier, invCode and invName to the detail row.
        val rows = (d.top as NewDocumentContract.INewDocumentView).dataList
        assertEquals("豫北矿业", rows[0].childList.first { it.fieldName == "deCompanyName" }.submitValue)
        // The supplier's id 5002 comes with its name from the picked row.
        assertEquals("5002", rows[0].childList.first { it.fieldName == "deCompanyId" }.submitValue)
        assertEquals("6002", rows[1].childList.first { it.fieldName == "invId" }.submitValue)
        assertEquals("KS001", rows[1].childList.first { it.fieldName == "invCode" }.submitValue)
        assertEquals("铁矿石", rows[1].childList.first { it.fieldName == "invName" }.submitValue)
        // The material code also shows in the detail row, not only in submitValue.
        assertEquals("KS001", value("物料编码"))
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as the admin on the replacement server (on [seed] if given) and skips the update offer. */
    private fun login(seed: String? = null) {
        // Each login builds a new AppDriver, so nothing carries over from a previous d.
        d = AppDriver().login(seed = seed)
        d.settle(8000) { top is MainActivity && dialog() != null }
        // find returns null when no update offer is shown, and then nothing is clicked.
        d.find("暂不更新")?.performClick()
        d.settle(500)
    }

    /** Scans vehicle DJ0001 in, then opens its weighing's item page. */
    private fun openWeighItems() {
        login()
        d.tap("车辆登记")
        d.settle(8000) { d.top is QueryListActivity && d.find("扫码") != null }
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA)
        d.tap("扫码")
        d.settle(5000) { d.top is ScanCodeActivity && MPScanner.simulateScan("DJ0001") }
        // Matched by simple class name, as the test has no import of that activity.
        d.settle(8000) { d.top.javaClass.simpleName == "HandheldDetailActivity" && d.find("磅单明细") != null }
        d.tap("磅单明细")
        d.settle(8000) { d.top is FormSubActivity && d.find("新增明细") != null }
    }

    /** The seed with the order form's field that [spec] names (its text up to the first '|') specified as [spec]. */
    private fun orderFieldAs(spec: String): String {
        val seed = Gson().fromJson(StubServer.defaultSeed(), JsonObject::class.java)
        // Takes the form array of the module whose code is pu_notice.
        val form = seed.getAsJsonArray("modules").map { it.asJsonObject }.first { it["code"].asString == "pu_notice" }.getAsJsonArray("form")
        // Replaces the spec string of the first array entry whose spec starts with the key plus
        // '|'; for price|单价(元)||rn the key is price, so the entry beginning price| is replaced,
        // and first throws NoSuchElementException if none does.
        form.first { it.isJsonArray && it.asJsonArray[0].asString.startsWith(spec.substringBefore('|') + "|") }.asJsonArray.set(0, JsonPrimitive(spec))
        return seed.toString()
    }

    /** Opens a menu of the home page's common functions (on [seed] if given). */
    private fun openList(title: String, seed: String? = null) {
        login(seed)
        d.tap(title)
        d.settle(8000) { d.top is QueryListActivity && d.find("新增") != null && d.find("订单号: CG2024013") != null }
    }

    /** Opens a menu of the workbench and waits for its row [row]. */
    private fun openWorkbenchList(title: String, row: String = "单号: CR2024001") {
        login()
        d.tap("工作台")
        d.settle(3000) { d.find(title) != null }
        d.tap(title)
        d.settle(8000) { d.top is QueryListActivity && d.find("新增") != null && d.find(row) != null }
    }

    private fun openForm(button: String): Activity {
        // Waits for 保存 and 供应商, so openForm fits only forms that have a 供应商 row.
        d.tap(button).settle(8000) { d.top is NewDocumentActivity && d.find("保存") != null && d.find("供应商") != null }
        return d.top
    }

    /** The list items (direct children of a RecyclerView) holding a text view that shows [title]. */
    private fun rows(title: String): List<View> =
        d.roots().flatMap { d.views(it) }.filter { it.isShown && it is TextView && it.text.toString().let { t -> t == title || t.endsWith(": $title") } }
            .map { label -> var v: View = label; while (v.parent !is RecyclerView) v = v.parent as View; v }

    /**
     * Throws with the current screen in the message when fewer than index + 1 rows show the title.
     */
    private fun row(title: String, index: Int = 0): View = rows(title).getOrNull(index) ?: error("no row '$title' on ${d.screen()}")

    private fun inRow(title: String, idName: String, index: Int = 0): View {
        val id = d.app.resources.getIdentifier(idName, "id", d.app.packageName)
        // Searches only within that row, so widgets with the same id in other rows are never
        // matched.
        return d.views(row(title, index)).first { it.id == id }
    }

    /** Taps a chooser row (picker, date, option): the row's ll_error area. */
    private fun tapRow(title: String) {
        // A chooser row takes its tap on ll_error, not on the label.
        inRow(title, "ll_error").performClick()
        d.settle(500)
    }

    /** Opens a row's resource picker and chooses the entry showing [entry]. */
    private fun pick(title: String, entry: String) {
        tapRow(title)
        // Waits until the bottom sheet is up and has loaded the wanted entry.
        d.settle(8000) { d.dialog() is BottomChoiceDialog && d.find(entry) != null }
        d.tap(entry)
        d.settle(500)
    }

    private fun field(title: String, index: Int = 0): EditText = inRow(title, "et_content", index) as EditText

    private fun value(title: String): String = (inRow(title, "tv_content") as TextView).text.toString()

    private fun typeRow(title: String, text: String) = typeRowAt(title, 0, text)

    private fun typeRowAt(title: String, index: Int, text: String) {
        field(title, index).setText(text)
        // setText runs the field's text watchers as typing would, and pass(600) then lets the
        // clock advance so the work the change started can run.
        d.pass(600)
    }

    /** Confirms the date or option picker shown last with the values it opened on. */
    private fun confirmPicker() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the picker's result reach the row before the caller reads it.
        d.settle(300)
    }

    /** Pulls the list down, which reloads it (the list also reloads on resume). */
    private fun pullToRefresh() {
        (d.find("refreshLayout") as com.scwang.smart.refresh.layout.api.RefreshLayout).autoRefresh()
        // autoRefresh starts a refresh as a pull would, and pass lets the reload run.
        d.pass(1500)
    }

    /**
     * The latest toast in this test, which may come from an earlier step; null if none was shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
