/*
 * Opens the photo, image list, PDF preview, pickup notice, manual search and OCR screens, either
 * started directly with the extras their callers pass or reached through workbench rows. Tests
 * check what each screen shows and what the server holds afterwards. Rows come straight from the
 * server through listRow, a direct list query, so expected fields are server data rather than
 * copies typed into the test. PDFs are built and parsed with PDFBox, drawn views are sampled pixel
 * by pixel, and QR codes are read back with ZXing. Tests that draw PDFs run in native graphics
 * mode so the renderer produces real pixels.
 */
package com.ixterel.enterprises

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.DocumentsContract
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixterel.enterprises.MiscFixture.get
import com.ixterel.enterprises.MiscFixture.server
import com.ixterel.enterprises.MiscFixture.signIn
import com.ixterel.enterprises.MiscFixture.tapRow
import com.ixterel.enterprises.MiscFixture.token
import com.ixterel.enterprises.common.util.VersionDownlodFileDialog
import com.ixterel.enterprises.mvp.model.entity.BtnInfo
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.ui.activity.BigImagelistActivity
import com.ixterel.enterprises.mvp.ui.activity.NoticeDeliveryActivity
import com.ixterel.enterprises.mvp.ui.activity.OcrActivity
import com.ixterel.enterprises.mvp.ui.activity.PhotoInfoActivity
import com.ixterel.enterprises.mvp.ui.activity.PreviewsActivity
import com.ixterel.enterprises.mvp.ui.dialog.BottomMaterialDialog
import com.ixterel.enterprises.mvp.ui.dialog.ManualSearchDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.text.PDFTextStripper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * J28: photo tabs, big image list, PDF preview, pickup notice with its QR code, manual plate
 * search and the OCR weigh ticket. These screens are opened from list rows and buttons of the
 * query screens; here each is started with the extras those callers put.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class PhotoTicketTest {

    /**
     * The query map carries fileId and type, and the BtnInfo names regCode as its fileId field;
     * the wait ends when tabs appear or the hint shows, so both outcomes return.
     */
    private fun photoInfo(driver: AppDriver, fileId: String, type: String?): PhotoInfoActivity {
        val intent = Intent(driver.app, PhotoInfoActivity::class.java)
        intent.putExtra("observable", hashMapOf<String, Any?>("fileId" to fileId, "type" to type))
        intent.putExtra("btnInfo", BtnInfo(method = "POST", url = "/sys-file-type/photo/list", fileId = "regCode", type = type))
        driver.start(intent)
        driver.settle(5000) { driver.top.findViewById<TabLayout>(R.id.tabLayout).tabCount > 0 || driver.top.findViewById<View>(R.id.tv_tsy).isShown }
        return driver.top as PhotoInfoActivity
    }

    /**
     * Reads the titles in tab order; getTabAt is non-null for every index below tabCount.
     */
    private fun tabTitles(a: PhotoInfoActivity): List<String> {
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun photoTabsShowEachKindThatHasPictures() {
        val driver = signIn()
        val a = photoInfo(driver, "DJ0001", null)
        // With a null type, each kind that has pictures gets a tab, and the list fixes both the
        // kinds and their order.
        assertEquals(listOf("门禁抓拍", "过磅抓拍", "原发凭证"), tabTitles(a))
        driver.settle(1000)
        // Several pages can each hold a list with this id, so the visible one is taken as the list
        // of the selected tab.
        val shown = driver.views(a.window.decorView).filterIsInstance<RecyclerView>().first { it.id == R.id.rv_photo_info && it.isShown }
        assertEquals(1, shown.adapter!!.itemCount)
    }

    @Test
    fun kindWithoutPicturesGetsNoTabAndTheHintShows() {
        val driver = signIn()
        // With type CERTIFICATE, DJ0002 has no pictures of that kind, so the activity builds no
        // tab.
        val a = photoInfo(driver, "DJ0002", "CERTIFICATE")
        assertEquals(emptyList<String>(), tabTitles(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_tsy).visibility)
    }

    @Test
    fun deletingAnImageCallsItsDelImgAddress() {
        val driver = signIn()
        // Two image addresses on the server: the first is deleted and the second serves as a
        // control.
        val urls = arrayListOf(server.baseUrl() + "api/sys-file-type/getImg/f9102", server.baseUrl() + "api/sys-file-type/getImg/f9103")
        driver.start(Intent(driver.app, BigImagelistActivity::class.java).putStringArrayListExtra("imagelist", urls))
        driver.settle(1000)
        val list = driver.top.findViewById<RecyclerView>(R.id.rv_carphoto)
        // Clicks the delete icon of the first row directly; the holder exists because the list was
        // laid out during the settle.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_del).performClick()
        // Waits up to five seconds for the row count to drop from two to one.
        driver.settle(5000) { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // A 404 for the deleted image and a 200 for the other show that only the tapped image was
        // removed on the server.
        assertEquals(404, get(urls[0], auth = false).first)
        assertEquals(200, get(urls[1], auth = false).first)
    }

    @Test
    fun previewSaysSoWhenThePdfWasNotExported() {
        val driver = signIn()
        // Points at the public download folder without writing a file, so BD7501.pdf is absent.
        val dir = Environment.getExternalStoragePublicDirectory("download").toString()
        driver.start(Intent(driver.app, PreviewsActivity::class.java).putExtra("fileName", "BD7501.pdf").putExtra("filePath", dir))
        driver.settle(500)
        assertEquals("文件不存在，请先导出后再预览", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun previewOpensTheExportedPdf() {
        val driver = signIn()
        // mkdirs creates the folder so that PDFBox can save into it.
        val dir = Environment.getExternalStoragePublicDirectory("download").apply { mkdirs() }
        // two A4 pages, each with a black box in its middle
        PDDocument().use { doc ->
            repeat(2) {
                val page = PDPage(PDRectangle.A4).also { doc.addPage(it) }
                // addRect takes x, y, width and height in points from the bottom left, so on a 595
                // by 842 A4 page the box spans x 100 to 495 and y 300 to 600, which covers the
                // centre at 297.5, 421.
                PDPageContentStream(doc, page).use { it.addRect(100f, 300f, 395f, 300f); it.fill() }
            }
            doc.save(File(dir, "BD7502.pdf"))
        }
        driver.start(Intent(driver.app, PreviewsActivity::class.java).putExtra("fileName", "BD7502.pdf").putExtra("filePath", dir.toString()))
        val pdfView = driver.top.findViewById<PDFView>(R.id.pdfView)
        // Loading and drawing can finish at different times, so the wait checks the page count and
        // the drawn pixels together.
        driver.settle(10000) { pdfView.pageCount == 2 && inkAndPaper(pdfView) == listOf(true, true) }
        assertEquals(2, pdfView.pageCount)
        assertEquals(listOf(true, true), inkAndPaper(pdfView))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun exportOfAnAuditedAssayDownloadsThePdfThatPreviewAndTheDownloadFolderShow() {
        val driver = signIn()
        // Storage access is granted up front, so the export can write to the download folder
        // without a permission prompt.
        shadowOf(driver.app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // The main screen is kept so that the loop further down can finish every screen opened
        // above it.
        val main = driver.top
        MiscFixture.openMenu(driver, "化验单")
        driver.tapRowButton("化验单号: HY2024002", "导出")
        driver.settle(5000) { driver.dialog() is VersionDownlodFileDialog }
        // btn_update confirms the download dialog, and the dialog closing marks the end of the
        // download.
        driver.tap("btn_update").settle(10000) { driver.dialog() == null }
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast())
        val pdf = File(Environment.getExternalStoragePublicDirectory("download"), "BD7504.pdf")
        // The assay number must be in the file's text, which shows the saved file is a real PDF
        // for this row.
        Loader.loadPDF(pdf).use { assertTrue(PDFTextStripper().getText(it).contains("HY2024002")) }

        driver.tapRowButton("化验单号: HY2024002", "预览")
        driver.settle(3000) { driver.top is PreviewsActivity }
        val pdfView = driver.top.findViewById<PDFView>(R.id.pdfView)
        // One page here, unlike the two-page file built by hand in the earlier test.
        driver.settle(10000) { pdfView.pageCount == 1 }
        assertEquals(1, pdfView.pageCount)

        // 我的 → 下载文件: the system's file picker, opened at the download folder
        while (driver.top !== main) driver.top.finish().also { driver.settle(500) }
        driver.tap("item_mine").settle(1000).tap("rl_file_down")
        // driver.outside holds the intents that left the app, and the last one is the file picker
        // request.
        val picker = driver.outside.last()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // Only the ending of the initial URI is checked, so the provider's prefix does not matter.
        assertTrue(picker.getParcelableExtra<android.net.Uri>(DocumentsContract.EXTRA_INITIAL_URI).toString().endsWith("/download"))
    }

    @Test
    fun exportOfAnUnauditedAssayIsRefusedAndNothingDownloads() {
        val driver = signIn()
        shadowOf(driver.app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        MiscFixture.openMenu(driver, "化验单")
        driver.tapRowButton("化验单号: HY2024001", "导出")
        // Waits for the refusal toast; the dialog check below shows that no download was offered.
        driver.settle(3000) { ShadowToast.getTextOfLatestToast() == "化验单HY2024001未审核，不能导出" }
        assertEquals("化验单HY2024001未审核，不能导出", ShadowToast.getTextOfLatestToast())
        assertFalse(driver.dialog() is VersionDownlodFileDialog)
    }

    /** Whether the first page, as the view draws it, is black in the middle of its box and white in its top margin. */
    private fun inkAndPaper(view: PDFView): List<Boolean> {
        // The bitmap matches the view's size, so pixel coordinates equal view coordinates.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The page height in pixels is the view width times 842/595, the A4 ratio; a
        // 1000-pixel-wide view gives about 1415.
        val page = view.width * 842f / 595 // the pages fill the width
        // 0.47 of the page is about 396 points from the top, inside the box that spans 242 to 542
        // from the top; 0.1 is about 84 points down at 5% of the width, in the blank margin.
        // currentYOffset shifts both points by the view's scroll.
        return listOf(bitmap.getPixel(view.width / 2, (view.currentYOffset + page * 0.47f).toInt()) == Color.BLACK,
            bitmap.getPixel(view.width / 20, (view.currentYOffset + page * 0.1f).toInt()) == Color.WHITE)
    }

    @Test
    fun pickupNoticeShowsTheRowAndAQrCodeOfItsNumber() {
        val driver = signIn()
        // Fetches notice 4001 from the server, so the activity gets the same map a list screen
        // would pass.
        val row = listRow("api/sale/sa-notice/list", "4001")
        driver.start(Intent(driver.app, NoticeDeliveryActivity::class.java).putExtra("dataMap", row))
        driver.settle(500)
        val a = driver.top
        assertEquals("豫B34567", a.findViewById<TextView>(R.id.tv_clbh).text.toString())
        assertEquals("中原建材", a.findViewById<TextView>(R.id.tv_kh).text.toString())
        assertEquals("THD4001", a.findViewById<TextView>(R.id.tv_regcode).text.toString())
        assertEquals("成品一库", a.findViewById<TextView>(R.id.tv_ck).text.toString())
        val bitmap = (a.findViewById<ImageView>(R.id.iv_qrcode).drawable as BitmapDrawable).bitmap
        // Decoding the drawn bitmap proves the QR code holds the notice number, not only that an
        // image is there.
        assertEquals("THD4001", decodeQr(bitmap))
    }

    @Test
    fun manualSearchListsMatchingPlatesAndSendsTheChosenOne() {
        val driver = signIn()
        val sent = mutableListOf<Any?>()
        // An anonymous object with a @Subscribe method is enough for EventBus; it keeps only the
        // data of manual plate events.
        val catcher = object {
            @Subscribe
            fun on(e: EventBean<Any>) { if (e.code == "event_manual_plate") sent.add(e.data) }
        }
        EventBus.getDefault().register(catcher)
        try {
            // The dialog is built over the current top activity, so the dialog lookups below find
            // it.
            ManualSearchDialog(driver.top).show()
            // the dialog skips the text it opens with (debounced 0.5 s), so typing starts after that
            driver.settle(1000)
            // A partial plate starts the search, and the wait ends once the matching plate is
            // listed.
            driver.type("et_plate", "豫A1").settle(5000) { driver.find("豫A12345") != null }
            assertEquals(listOf("豫A12345"), plates(driver))
            // Tapping the row both sends the plate through EventBus and closes the dialog, and the
            // next two assertions check each.
            tapRow(driver, "豫A12345")
            assertEquals(listOf<Any?>("豫A12345"), sent)
            assertFalse(driver.dialog() is ManualSearchDialog)
        } finally {
            // Unregistering in finally keeps the catcher out of later tests even when an assertion
            // fails.
            EventBus.getDefault().unregister(catcher)
        }
    }

    @Test
    fun plateNotFoundShowsNoDataAndAWrongPlateIsRefused() {
        val driver = signIn()
        ManualSearchDialog(driver.top).show()
        driver.settle(1000)
        // A search with results comes first, so the empty result that follows is a change the wait
        // can detect.
        driver.type("et_plate", "豫B").settle(5000) { plates(driver).isNotEmpty() }
        driver.type("et_plate", "京Z9").settle(5000) { plates(driver).isEmpty() }
        assertEquals(emptyList<String>(), plates(driver))
        assertTrue(driver.screen(), driver.find(driver.app.getString(R.string.loading_no_data)) != null)
        // Confirming the unmatched text is refused with a toast, and the dialog stays open.
        driver.tap("btn_confirm")
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.dialog() is ManualSearchDialog)
    }

    @Test
    fun ocrTicketPhotoIsReadCheckedAndSavedToTheRegistration() {
        val driver = signIn()
        // The camera permission is granted in advance, so the ticket button goes straight to
        // capture.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        MiscFixture.openMenu(driver, "车辆登记")
        driver.tapRowButton("登记号: DJ0002", "磅单识别")
        // the camera takes a picture of the weigh ticket, whose QR code holds what the ticket says
        driver.photo("carNo: 豫A23456\norderCode: PO-778\ngrossWeight: 50.10\ntareWeight: 17.30\nsuttleWeight: 32.80\n" +
            "weightDate: 2024-05-06 08:00:00\nconsignerCompanyName: 豫北矿业\nrecipientCompanyName: 示范钢铁有限公司")
        // The OCR screen shows the ticket's net weight: 50.10 gross minus 17.30 tare gives 32.80.
        driver.settle(10000) { driver.top is OcrActivity }
        assertEquals("32.80", (driver.find("et_jz") as TextView).text.toString())
        driver.tap("btn_savesq")
        // Saving with no material chosen is refused first.
        assertEquals("请选择物料", ShadowToast.getTextOfLatestToast())
        driver.tap("et_wlmc").settle(5000) { driver.dialog() is BottomMaterialDialog && driver.find("铁矿石") != null }
        tapRow(driver, "铁矿石")
        // The net weight is changed to 32.5 before saving, so the stored net weight differs from
        // the ticket while the gross stays 50.10.
        driver.type("et_jz", "32.5").tap("btn_savesq").settle(5000) { driver.top !is OcrActivity }
        assertFalse(driver.top is OcrActivity)
        // Reads registration 7002 back from the server: the chosen material's name and id 6002,
        // the ticket's order code in notoCode, and the edited net weight.
        val reg = listRow("api/registry/tr-registry/list", "7002")
        assertEquals(listOf("铁矿石", "6002", "PO-778", "32.5", "50.10"),
            listOf(reg["invName"], reg["invId"], reg["notoCode"], reg["deSuttleReal"], reg["deGrossReal"]))

        // a site photo of the row afterwards is posted as its confirm picture, not read as a ticket
        driver.tapRowButton("登记号: DJ0002", "现场拍照")
        // The capture is started by text, and its content DJ0002 is no ticket; the success toast
        // with no OCR screen shows the photo was posted as a picture.
        driver.tap("拍摄")
        driver.photo("DJ0002")
        driver.settle(5000) { ShadowToast.getTextOfLatestToast() == driver.app.getString(R.string.operation_success) }
        assertEquals(driver.app.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast())
        assertFalse(driver.top is OcrActivity)
    }

    /**
     * Reads the adapter's backing list directly; the cast to BaseQuickAdapter fails if the list
     * uses another adapter.
     */
    @Suppress("UNCHECKED_CAST")
    private fun plates(driver: AppDriver): List<String> =
        (driver.dialog()!!.findViewById<RecyclerView>(R.id.recyclerview).adapter as com.chad.library.adapter.base.BaseQuickAdapter<String, *>).data

    /** The list row with [id], as the list screens receive it. */
    private fun listRow(path: String, id: String): HashMap<String, Any?> {
        // Asks for page 1 of size 10 with a single eq filter on id and no sort.
        val json = """{"limit":{"pn":1,"ps":10},"search":[{"key":"id","op":"eq","val":"$id"}],"sort":[]}"""
        val req = Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer $token")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(req).execute().use {
            // Parses the envelope as a generic map, so under Gson's defaults any JSON numbers in
            // the row become Double.
            val env: Map<String, Any?> = Gson().fromJson(it.body!!.string(), object : TypeToken<Map<String, Any?>>() {}.type)
            @Suppress("UNCHECKED_CAST")
            val rows = (env["data"] as Map<String, Any?>)["list"] as List<Map<String, Any?>>
            // single() demands exactly one matching row; the HashMap copy is Serializable, so it
            // can go into an Intent extra.
            return HashMap(rows.single())
        }
    }

    /**
     * Copies the ARGB pixels into a luminance source and binarizes them; decode throws if it finds
     * no QR code.
     */
    private fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
