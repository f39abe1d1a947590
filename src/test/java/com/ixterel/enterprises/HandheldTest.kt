/*
 * Drives the app through Robolectric as a user would, covering code scans, card reads, the
 * handheld detail page, label printing, registration pictures and the sample form. Each test signs
 * in through a helper that stores the driver in d, opens a screen from the workbench, and feeds
 * codes with d.scan and card ids with d.card. It then waits with settle for an expected text,
 * toast or top activity. Results are read from the visible texts, the latest toast, the top
 * activity's class name, intents sent outside the app and the PrintUtils print log.
 */
package com.ixterel.enterprises

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alipay.android.phone.scancode.export.adapter.MPScanner
import com.google.gson.JsonParser
import com.qs.wiget.PrintUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/**
 * Scanning, NFC cards and the handheld detail page (jobs J14-J16), driven as a user does: log in,
 * open the vehicle registration list, scan or read a card, act on the record. Codes are fed through
 * the scanner stand-ins' simulateScan and cards through Android's own NFC intent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class HandheldTest {
    /**
     * Set only by login(), so every test must reach login() through a helper before touching d.
     * Otherwise the lateinit access throws.
     */
    private lateinit var d: AppDriver

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before any page opens, so the camera scan page can start without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Runs before each test and before any driver exists, so every card read below has NFC
        // switched on.
        AppDriver.nfcOn()
    }

    // ------------------------------------------------------------------ J14 scanning

    @Test
    fun scanOfSeededCodeOpensTheRecord() {
        openRegistrations().tap("扫码").settle(1000)
        d.scan("DJ0001")
        // The plate 豫A12345 is on the record that DJ0001 opens, so waiting for it means the detail
        // page has loaded its data.
        d.settle(8000) { shown("豫A12345") }
        assertEquals("HandheldDetailActivity", d.top.javaClass.simpleName)
        // BD7501 and BD7502 are the two weigh rows of DJ0001.
        assertTrue(d.screen(), shown("DJ0001") && shown("BD7501") && shown("BD7502"))
    }

    @Test
    fun unknownCodeShowsTheServersMessageAndScansAgain() {
        openRegistrations().tap("扫码").settle(1000)
        d.scan("XX-404")
        // Waits for any toast at all; the next line then checks its exact text, which ends with
        // the refused code.
        d.settle(4000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("无法识别的二维码：XX-404", ShadowToast.getTextOfLatestToast())
        assertEquals("ScanCodeActivity", d.top.javaClass.simpleName)
        // simulateScan returning true shows the scan page still accepts a code after the refusal.
        assertTrue("the camera scans again", MPScanner.simulateScan("XX-405"))
    }

    // ------------------------------------------------------------------ J15 NFC card

    @Test
    fun nfcReadBindsTheCardAndASecondReadFindsIt() {
        openRegistrations()
        // Taps 绑卡 in the list row whose label is 登记号: DJ0005.
        rowButton("DJ0005", "绑卡")
        // The same bytes are held in card and used for both reads, so the second read meets the id
        // that the first one bound.
        val card = byteArrayOf(0x04, 0x11, 0x22, 0x33)
        d.card(card)
        d.settle(4000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("领卡成功", ShadowToast.getTextOfLatestToast())

        d.tap("读卡").settle(1000)
        d.card(card)
        d.settle(8000) { shown("豫D56789") }
        assertEquals("HandheldDetailActivity", d.top.javaClass.simpleName)
        assertTrue(shown("DJ0005"))
    }

    @Test
    fun aConfirmedWeighingWritesTheCardItIsHeldTo() {
        scanToDetail("DJ0001")
        d.tap("确认").settle(6000) { shown("已确认") }
        // the sample-card button follows 重新确认 and 重车出厂 in the confirmed row
        val buttons = d.find("重车出厂")!!.parent.parent as android.view.ViewGroup
        // Takes the button block that follows the one holding 重车出厂 in the same parent, then clicks
        // the first view in it that has a click listener.
        d.views(buttons.getChildAt(buttons.indexOfChild(d.find("重车出厂")!!.parent as View) + 1))
            .first { it.hasOnClickListeners() }.performClick()
        d.settle(1000) { d.top.javaClass.simpleName == "HandheldNfcActivity" }
        // Kept before the card is read, because d.top moves on once the reader closes and
        // isFinishing must be checked on this page.
        val reader = d.top
        d.card(byteArrayOf(0x04, 0x55, 0x66, 0x77))
        d.settle(4000) { reader.isFinishing }
        assertTrue("the reader page closes once the card is written", reader.isFinishing)
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
    }

    // ------------------------------------------------------------------ label printing

    @Test
    fun aSampleLabelPrintsOnTheHandheldsPrinter() {
        // Fixes the brand the app reads for this test, so the printing path does not depend on the
        // host's build values.
        ShadowBuild.setBrand("unknown")
        MiscFixture.openMenu(login(), "化验单")
        // Cleared before the tap, so the check below only sees what this print produced.
        PrintUtils.clearPrinted()
        d.tapRowButton("化验单号: HY2024001", "打印")
        // The loading dialog closing is the sign that the printer call has answered.
        d.settle(3000) { dialog() == null }
        assertTrue(PrintUtils.getPrinted().toString(), PrintUtils.getPrinted().contains("printQRCode 1 290x290 true 20 true YP0001"))
        assertTrue("the printer's answer closes the loading dialog", d.dialog() == null)
    }

    // ------------------------------------------------------------------ J16 handheld detail

    @Test
    fun confirmOnAWeighRowChangesItsStateAndSaves() {
        scanToDetail("DJ0001")
        d.tap("确认").settle(6000) { shown("已确认") }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertTrue(d.screen(), shown("已确认") && shown("重新确认"))

        // a new scan reads the record again from the server
        d.top.finish()
        d.settle(1000).tap("扫码").settle(1000)
        d.scan("DJ0001")
        d.settle(8000) { d.top.javaClass.simpleName == "HandheldDetailActivity" && shown("BD7501") }
        // The row still shows 已确认 after a fresh load from the server, so the confirmation was
        // saved rather than only shown.
        assertTrue(d.screen(), shown("已确认"))
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun handsetScannerShowsTheServersRefusalOfAnUnknownCode() {
        // With this brand the scan button opens HandheldScanCodeActivity instead of
        // ScanCodeActivity, as the next assertion checks.
        org.robolectric.shadows.ShadowBuild.setBrand("Urovo")
        openRegistrations().tap("扫码").settle(1000)
        assertEquals("HandheldScanCodeActivity", d.top.javaClass.simpleName)
        d.scan("NOPE-1")
        d.settle(4000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("无法识别的二维码：NOPE-1", ShadowToast.getTextOfLatestToast())
        // After the refusal the handset scan page stays open.
        assertEquals("HandheldScanCodeActivity", d.top.javaClass.simpleName)
    }

    @Test
    fun scanAndListScanModesHandTheDecodedCodeBack() {
        login()
        // "scan": the decoded business code goes back to the caller (a plate decodes to its registration)
        val scan = startScan("scan")
        // A plate is scanned, not a registration code; the result carries DJ0001, the registration
        // that holds that plate.
        d.scan("豫A12345")
        d.settle(4000) { scan.isFinishing }
        // In scan mode the page finishes with RESULT_OK and puts the code under barcodeStr.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals("DJ0001", shadowOf(scan).resultIntent.getStringExtra("barcodeStr"))

        // "listScanCode": the same code, for the list to filter by
        val list = startScan("listScanCode")
        d.scan("DJ0003")
        d.settle(4000) { list.isFinishing }
        assertEquals("DJ0003", shadowOf(list).resultIntent.getStringExtra("barcodeStr"))
    }

    @Test
    fun scanInTheScrapGradingMenuOpensTheGradingPage() {
        login()
        MiscFixture.openMenu(d, "废钢定级")
        // The list is ready only when QueryListActivity is on top and its 扫码 button exists.
        d.settle(8000) { d.top.javaClass.simpleName == "QueryListActivity" && d.find("扫码") != null }
        d.tap("扫码").settle(1000)
        // the plate decodes to its registration, whose scrap weighing the grading page opens
        d.scan("豫C45678")
        d.settle(8000) { d.top.javaClass.simpleName == "ScrapSteelActivity" }
        assertEquals("ScrapSteelActivity", d.top.javaClass.simpleName)
    }

    @Test
    fun cardIdIsReadAsHexWithShortIdsReversed() {
        login()
        // Four bytes are reversed before hex encoding: 04 A1 B2 C3 becomes C3B2A104.
        assertEquals("C3B2A104", cardStr(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte())))
        // Seven bytes keep their order: 04 A1 B2 C3 D4 E5 F6 becomes 04A1B2C3D4E5F6.
        assertEquals("04A1B2C3D4E5F6", cardStr(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0xD4.toByte(), 0xE5.toByte(), 0xF6.toByte())))
    }

    @Test
    fun aConfirmedWeighingRefusesToBeSaved() {
        scanToDetail("DJ0001")
        d.tap("确认").settle(6000) { shown("已确认") }
        // Waits until the latest toast differs from the confirm's 操作成功, so the wait ends on the
        // save's own answer.
        d.tap("保存").settle(4000) { ShadowToast.getTextOfLatestToast() != "操作成功" }
        assertEquals("磅单BD7501已确认，不能修改", ShadowToast.getTextOfLatestToast())
        assertEquals("HandheldDetailActivity", d.top.javaClass.simpleName)
    }

    @Test
    fun theSampleCodeFieldOfAWeighRowIsFilledByTheCameraScan() {
        scanToDetail("DJ0001")
        // BD7502 has no sample code yet: its field shows the template's tips
        val empty = sampleCodeFields().single { it.text.isEmpty() }
        assertEquals("请输入样品编号", empty.hint.toString())
        var row = empty.parent as View
        // Walks up from the field until an ancestor contains R.id.iv_scan, which is that row's
        // scan button.
        while (row.findViewById<View>(R.id.iv_scan) == null) row = row.parent as View
        row.findViewById<View>(R.id.iv_scan).performClick()
        d.settle(3000) { d.top.javaClass.simpleName == "ScanCodeActivity" }
        val scan = d.top
        d.scan("DJ0001")
        d.settle(4000) { scan.isFinishing }
        d.settle(4000) { sampleCodeFields().any { it.text.toString() == "DJ0001" } }
        // BD7501 already held YP0001, and BD7502's empty field now holds the scanned DJ0001, in
        // row order.
        assertEquals(listOf("YP0001", "DJ0001"), sampleCodeFields().map { it.text.toString() })
    }

    // ------------------------------------------------------------------ pictures (查看图片)

    @Test
    fun viewPicturesInTheListOpensTheRegistrationsPictures() {
        openRegistrations()
        val pictures = pictures("DJ0001")
        // The seeded registration DJ0001 has three files on the server.
        assertEquals(3, pictures.size)
        rowButton("DJ0001", "查看图片")
        d.settle(4000) { d.outside.isNotEmpty() }
        // The list button sends an intent outside the app, whose data is the first picture
        // address.
        assertEquals(pictures.first(), d.outside.last().data.toString())
        // Each address answers 200 without the sign-in header.
        pictures.forEach { assertEquals(it, 200, MiscFixture.get(it, auth = false).first) }
    }

    @Test
    fun viewPicturesOnTheDetailPageListsTheRegistrationsPictures() {
        scanToDetail("DJ0001")
        d.tap("查看图片").settle(4000) { d.top.javaClass.simpleName == "BigImagelistActivity" }
        // The detail page passes the whole address list, in server order, under the imagelist
        // extra.
        assertEquals(pictures("DJ0001"), d.top.intent.getStringArrayListExtra("imagelist"))
    }

    @Test
    fun viewPicturesOfARegistrationWithoutPicturesSaysSo() {
        openRegistrations()
        rowButton("DJ0002", "查看图片")
        d.settle(4000) { ShadowToast.getTextOfLatestToast() == "暂无图片" }
        assertEquals("暂无图片", ShadowToast.getTextOfLatestToast())
        // With no pictures, no intent leaves the app.
        assertTrue(d.outside.isEmpty())
    }

    // ------------------------------------------------------------------ sample form (送样单)

    @Test
    fun sampleFormScanAddsTheScannedSample() {
        openSampleForm()
        d.tap("扫码").settle(3000) { d.top.javaClass.simpleName == "ScanCodeActivity" }
        val scan = d.top
        d.scan("YP0006")
        d.settle(4000) { scan.isFinishing }
        // The scan page closing is awaited first; only after that does the form show the added
        // sample.
        d.settle(2000) { shown("YP0006") }
        assertTrue(d.screen(), shown("YP0006") && shown("DJ0006") && shown("豫E67890"))
    }

    @Test
    fun sampleFormCardReadAddsTheSampleOfTheCardsVehicle() {
        openSampleForm()
        d.tap("读卡").settle(1000)
        val reader = d.top
        // card A1B2C3D4, the one vehicle DJ0001 holds
        d.card(byteArrayOf(0xD4.toByte(), 0xC3.toByte(), 0xB2.toByte(), 0xA1.toByte()))
        d.settle(4000) { reader.isFinishing }
        d.settle(2000) { shown("YP0001") }
        assertTrue(d.screen(), shown("YP0001") && shown("DJ0001") && shown("豫A12345"))
    }

    // ------------------------------------------------------------------ helpers

    private fun shown(text: String) = d.texts().any { it == text || it == "[$text]" }

    private fun login(): AppDriver {
        d = MiscFixture.signIn()
        return d
    }

    /** The vehicle registration list, opened from the workbench. */
    private fun openRegistrations(): AppDriver {
        MiscFixture.openMenu(login(), "车辆登记")
        // settle runs its condition with the driver as receiver, so top and find refer to d here.
        return d.settle(8000) { top.javaClass.simpleName == "QueryListActivity" && find("扫码") != null }
    }

    private fun scanToDetail(code: String) {
        openRegistrations().tap("扫码").settle(1000)
        d.scan(code)
        // BD7501 appearing shows that the detail page has loaded its weigh rows, not just opened.
        d.settle(8000) { d.top.javaClass.simpleName == "HandheldDetailActivity" && shown("BD7501") }
    }

    /**
     * Keeps only shown EditTexts whose parent has a tv_title reading 样品编号, so other inputs on the
     * page are left out.
     */
    private fun sampleCodeFields() = d.views(d.top.window.decorView).filterIsInstance<EditText>()
        .filter { it.isShown && (it.parent as View).findViewById<TextView>(R.id.tv_title)?.text == "样品编号" }

    /** The sample form, opened with 新增 on the sample list of the workbench. */
    private fun openSampleForm() {
        MiscFixture.openMenu(login(), "送样单")
        d.settle(8000) { top.javaClass.simpleName == "QueryListActivity" && find("新增") != null }
        d.tap("新增").settle(8000) { top.javaClass.simpleName == "NewDocumentActivity" && find("读卡") != null }
    }

    /** The picture addresses of a registration, from the server's list of its files. */
    private fun pictures(regCode: String): List<String> {
        val base = MiscFixture.server.baseUrl()
        // The server answers with JSON shaped as data.fileList, an array of file names.
        val data = JsonParser.parseString(MiscFixture.get(base + "api/sys-file-type/fileList/$regCode").second).asJsonObject["data"]
        // Each file name is appended to the getImg path. For example, a name n becomes base +
        // "api/sys-file-type/getImg/n".
        return data.asJsonObject["fileList"].asJsonArray.map { base + "api/sys-file-type/getImg/" + it.asString }
    }

    /**
     * List rows are found by their label text, which is 登记号: followed by the code.
     */
    private fun rowButton(rowCode: String, button: String) = d.tapRowButton("登记号: $rowCode", button)

    /** The camera scan page in a mode that hands the code back, started as the app's callers start it. */
    private fun startScan(type: String): Activity {
        val intent = Intent(d.app, com.ixterel.enterprises.mvp.ui.activity.ScanCodeActivity::class.java).putExtra("type", type)
        val scan = d.start(intent)
        // Gives the page time to open its scanner before the test calls d.scan.
        d.settle(500)
        return scan
    }

    /** The card id HandheldNfcActivity hands back in "cardStr" mode. */
    private fun cardStr(uid: ByteArray): String? {
        val nfc = d.start(Intent(d.app, com.ixterel.enterprises.mvp.ui.activity.HandheldNfcActivity::class.java).putExtra("type", "cardStr"))
        d.settle(300)
        d.card(uid)
        d.settle(1000) { nfc.isFinishing }
        // Returns null when the page set no result intent.
        return shadowOf(nfc).resultIntent?.getStringExtra("cardStr")
    }
}
