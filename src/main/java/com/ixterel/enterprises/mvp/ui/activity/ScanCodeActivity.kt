/*
 * Runs a camera scanning screen for QR, bar, DM and PDF417 codes, reading them either from the
 * live preview through MPScanner or from a picked gallery image, then acting on the decoded text
 * according to the "type" extra. A decoded result stops the camera and is stored in code, and the
 * presenter's getQrcCode is requested. Its showQrcCodeSuccess callback either returns the text to
 * the caller or asks the presenter for source data. The show*Success callbacks then open the next
 * screen or restart scanning. isScanning, isPaused and isFirstStart are shared by the lifecycle
 * methods and the scanner listener so that the camera is opened and closed in step with
 * visibility.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.os.Vibrator
import android.provider.MediaStore
import android.text.TextUtils
import android.view.WindowManager
import com.alipay.android.phone.scancode.export.adapter.MPRecognizeType
import com.alipay.android.phone.scancode.export.adapter.MPScanError
import com.alipay.android.phone.scancode.export.adapter.MPScanResult
import com.alipay.android.phone.scancode.export.adapter.MPScanner
import com.alipay.android.phone.scancode.export.listener.MPScanListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.scan.Utils
import com.ixterel.enterprises.common.util.LogUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.HandheldScanCodeContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.HandheldScanCodePresenter
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import kotlinx.android.synthetic.main.activity_scan_code.*
import kotlin.concurrent.thread

class ScanCodeActivity : BaseActivity<HandheldScanCodePresenter>(), HandheldScanCodeContract.IHandheldView {

    private var mVibrator: Vibrator? = null
    private lateinit var mpScanner: MPScanner
    /**
     * True only while openCameraAndStartScan has succeeded and stopScan has not yet run.
     */
    private var isScanning: Boolean = false
    /**
     * Set by onPause and cleared by onResume; the listener ignores start and error callbacks while
     * it is true.
     */
    private var isPaused: Boolean = false
    /**
     * Stays true until the first stopScan, which keeps onResume from reopening the camera that
     * onStart already opened on the first show.
     */
    private var isFirstStart = true
    /**
     * Computed once by initScanRect and reused on every later scan start.
     */
    private var scanRect: Rect? = null
    private var type: String? = null
    private var template: Template? = null
    private var menu: Menu? = null
    private var authorityMenu: AuthorityMenu? = null
    private var subMap: HashMap<String, Any?>? = null
    /**
     * Decoded text, exposed to the presenter through getCode; showQrcCodeSuccess overwrites it
     * with the presenter's value.
     */
    private var code: String? = null

    override fun getBundleExtras(extras: Bundle?) {
        // The extras bundle must be present; a null bundle throws here before any field is set.
        type = extras!!.getString("type")
        template = extras.getParcelable("template")
        authorityMenu = extras.getParcelable("authorityMenu")
        menu = extras.getParcelable("menu")
        // subMap is an unchecked cast, so a non-map value under "subMap" fails at this line.
        subMap = extras.getSerializable("subMap") as HashMap<String, Any?>?
    }

    companion object {
        const private val REQUEST_PHOTO = 1000
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        // Used for the 100 ms vibration on each successful live scan.
        mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        initMPScanner()
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible; onResume checks isScanning so it does not
        // open the camera a second time.
        startScan()
    }

    override fun initClick() {
        iv_close.setOnClickListener { finish() }
        iv_light.setOnClickListener { mpScanner.switchTorch() }
        iv_gallery.setOnClickListener {
            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickIntent.type = "image/*"
            // The chosen image comes back in onActivityResult under REQUEST_PHOTO.
            startActivityForResult(pickIntent, REQUEST_PHOTO)
        }
    }

    private fun initMPScanner() {
        mpScanner = MPScanner(this)
        mpScanner.setRecognizeType(
            MPRecognizeType.QR_CODE, MPRecognizeType.BAR_CODE,
            MPRecognizeType.DM_CODE, MPRecognizeType.PDF417_CODE
        )
        mpScanner.setMPScanListener(object : MPScanListener {
            // Binds the preview surface to the scanner before frames are shown.
            override fun onConfiguration() {
                mpScanner.setDisplayView(surface_view)
            }

            override fun onStart() {
                if (!isPaused) {
                    // The view work is posted to the main thread, and the isFinishing check skips
                    // it once the activity is closing.
                    runOnUiThread {
                        if (!isFinishing) {
                            initScanRect()
                            scan_view.onStartScan()
                        }
                    }
                }
            }

            override fun onSuccess(mpScanResult: MPScanResult) {
                mpScanner.beep()
                mVibrator?.vibrate(100)
                // Beep and vibration come before the result is handled, so feedback is given even
                // if the lookup later fails.
                onScanSuccess(mpScanResult)
            }

            override fun onError(mpScanError: MPScanError) {
                // Suppressing the toast while paused avoids an error message for a screen that is
                // no longer in front.
                if (!isPaused) {
                    runOnUiThread { ToastUtil.showShort(getString(R.string.camera_open_error)) }
                }
            }
        })
        mpScanner.setMPImageGrayListener { }
    }

    /**
     * Shared by live scans and gallery decodes. The camera is stopped first so that no second
     * result arrives while the presenter works. A null result shows a toast and restarts scanning.
     */
    private fun onScanSuccess(result: MPScanResult?) {
        runOnUiThread {
            stopScan()
            if (result == null) {
                ToastUtil.showShort("解析失败")
                startScan()
                return@runOnUiThread
            }
            code = result.text
            mPresenter?.getQrcCode()
        }
    }

    private fun startScan() {
        try {
            mpScanner.openCameraAndStartScan()
            isScanning = true
        } catch (e: Exception) {
            isScanning = false
            LogUtil.e(TAG, "startScan: Exception " + e.message)
        }
    }

    private fun stopScan() {
        mpScanner.closeCameraAndStopScan()
        scan_view.onStopScan()
        isScanning = false
        // After the first stop, onResume becomes responsible for reopening the camera.
        if (isFirstStart) {
            isFirstStart = false
        }
    }

    /**
     * The rectangle and the preview transform are built only once. setScanRegion is applied on
     * every start, because the listener's onStart calls this each time.
     */
    private fun initScanRect() {
        if (scanRect == null) {
            scanRect = scan_view.getScanRect(
                mpScanner.camera,
                surface_view.width,
                surface_view.height
            )
            val cropWidth = scan_view.cropWidth
            LogUtil.e(TAG, "cropWidth: $cropWidth")
            if (cropWidth > 0) {
                // Enlarge the preview around the screen centre, scale clamped to 1.0..1.5
                val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val dw = windowManager.defaultDisplay.width.toFloat()
                val dh = windowManager.defaultDisplay.height.toFloat()
                // With a display width of 1080 and a cropWidth of 800, the scale is 1.35. A
                // cropWidth of 600 gives 1.8, which is clamped to 1.5. A cropWidth of 1200 gives
                // 0.9, which is raised to 1.0.
                var previewScale = dw / cropWidth
                if (previewScale < 1.0f) {
                    previewScale = 1.0f
                }
                if (previewScale > 1.5f) {
                    previewScale = 1.5f
                }
                LogUtil.e(TAG, "previewScale: $previewScale")
                val matrix = Matrix()
                matrix.setScale(previewScale, previewScale, dw / 2, dh / 2)
                surface_view.setTransform(matrix)
            }
        }
        mpScanner.setScanRegion(scanRect)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO) {
                val selectedImage = data!!.data
                // A bitmap that cannot be loaded is reported at once, and live scanning resumes.
                val bitmap = Utils.uri2Bitmap(this, selectedImage)
                if (bitmap == null) {
                    ToastUtil.showShort("解析失败")
                    hideLoadingDialog()
                    startScan()
                } else {
                    // Decoding runs off the main thread; onScanSuccess then posts its work back to
                    // the UI thread.
                    thread {
                        val result = mpScanner.scanFromBitmap(bitmap)
                        // If the user closed the screen during decoding, the result is dropped
                        // without a beep.
                        if (isFinishing) {
                            return@thread
                        }
                        mpScanner.beep()
                        onScanSuccess(result)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // On the first show, onStart has already opened the camera, so onResume opens it only
        // after stopScan has cleared isFirstStart, and only when onStart has not opened it again.
        if (!isFirstStart && !isScanning) {
            startScan()
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // The camera is closed only if it is open, so pausing after a failed start does nothing.
        if (isScanning) {
            stopScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the scanner once the screen is gone; no scan method may be called after this.
        mpScanner.release()
    }

    override fun createPresenter(): HandheldScanCodePresenter {
        return HandheldScanCodePresenter()
    }

    override fun getTemplate(): Template {
        // Throws if the launching intent had no "template" extra.
        return template!!
    }

    override fun getAuthorityMenu(): AuthorityMenu {
        return authorityMenu!!
    }

    override fun getMenu(): Menu? {
        return menu
    }

    override fun getSubMap(): HashMap<String, Any?>? {
        return subMap
    }

    override fun getCode(): String? {
        return code
    }

    /**
     * Only the first map of a non-empty list is forwarded. appPage "scrapSteel_grading" opens
     * ScrapSteelActivity with type 1, "scrapSteel_replay" with type 2, "secondaryDeduction" opens
     * SecondaryDeductionActivity, and anything else opens HandheldDetailActivity.
     */
    override fun showSourceSuccess(list: List<HashMap<String, Any?>>?) {
        if (list != null && list.isNotEmpty()) {
            val btnInfo = MenuHelper.getBtnInfo(authorityMenu!!.buttonUrls)
            val intent: Intent
            if (TextUtils.equals(btnInfo.appPage, "scrapSteel_grading")) {
                intent = Intent(mActivity, ScrapSteelActivity::class.java)
                intent.putExtra("type", 1)
            } else if (TextUtils.equals(btnInfo.appPage, "scrapSteel_replay")) {
                intent = Intent(mActivity, ScrapSteelActivity::class.java)
                intent.putExtra("type", 2)
            } else if (TextUtils.equals(btnInfo.appPage, "secondaryDeduction")) {
                intent = Intent(mActivity, SecondaryDeductionActivity::class.java)
            } else {
                intent = Intent(mActivity, HandheldDetailActivity::class.java)
            }
            intent.putExtra("title", authorityMenu?.title)
            intent.putExtra("template", template)
            intent.putExtra("dataMap", list[0])
            startActivity(intent)
            finish()
        } else {
            ToastUtil.showLong("暂无数据，请重试")
            startScan()
        }
    }

    /**
     * Uses the same appPage routing as the list version but forwards the whole map. An empty map
     * restarts scanning instead.
     */
    override fun showSourceSuccess(source: HashMap<String, Any?>) {
        if (source.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试")
            startScan()
        } else {
            val btnInfo = MenuHelper.getBtnInfo(authorityMenu!!.buttonUrls)
            val intent: Intent
            if (TextUtils.equals(btnInfo.appPage, "scrapSteel_grading")) {
                intent = Intent(mActivity, ScrapSteelActivity::class.java)
                intent.putExtra("type", 1)
            } else if (TextUtils.equals(btnInfo.appPage, "scrapSteel_replay")) {
                intent = Intent(mActivity, ScrapSteelActivity::class.java)
                intent.putExtra("type", 2)
            } else if (TextUtils.equals(btnInfo.appPage, "secondaryDeduction")) {
                intent = Intent(mActivity, SecondaryDeductionActivity::class.java)
            } else {
                intent = Intent(mActivity, HandheldDetailActivity::class.java)
            }
            intent.putExtra("title", authorityMenu?.title)
            intent.putExtra("template", template)
            intent.putExtra("dataMap", source)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Passes the menu and subMap received at launch on to SubmitActivity, and reports RESULT_OK to
     * the caller before closing.
     */
    override fun showSource1Success(source: HashMap<String, Any?>) {
        if (source.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试")
            startScan()
        } else {
            val intent = Intent(mActivity, SubmitActivity::class.java)
            intent.putExtra("menu", menu)
            intent.putExtra("subMap", subMap)
            intent.putExtra("dataMap", source)
            startActivity(intent)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * A failed lookup simply reopens the camera for another attempt.
     */
    override fun showSourceFail() {
        startScan()
    }

    /**
     * Returns the looked-up map to the caller rather than opening another screen.
     */
    override fun showSourceSampleSuccess(source: HashMap<String, Any?>) {
        if (source.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试")
            startScan()
            return
        }
        val intent = Intent()
        intent.putExtra("dataMap", source)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * An empty or null code from the presenter restarts scanning. Otherwise type decides the next
     * step: "scan" and "listScanCode" return the text as "barcodeStr", while "handheld",
     * "scanPage" and "samplescan" request source data from the presenter.
     */
    override fun showQrcCodeSuccess(data: String?) {
        code = data
        if (code.isNullOrEmpty()) {
            startScan()
        } else {
            when (type) {
                "handheld" -> {
                    mPresenter?.getSource()
                }
                "scan" -> {
                    val intent = Intent()
                    intent.putExtra("barcodeStr", code!!)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                "scanPage" -> {
                    mPresenter?.getSource1()
                }
                "samplescan" -> {
                    mPresenter?.getSourceSample()
                }
                "listScanCode" -> {
                    // Here intent is the activity's own launching intent, reused to carry the
                    // result.
                    intent.putExtra("barcodeStr", this@ScanCodeActivity.code)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun showQrcCodeFail() {
        // Any failure decoding the code on the presenter side sends the user back to live
        // scanning.
        startScan()
    }

    override fun closePage() {
    }

    override fun getDataList(): MutableList<FormSub>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_code
    }
}
