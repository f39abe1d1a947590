package com.ixterel.enterprises

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.device.ScanManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.platform.app.InstrumentationRegistry

import com.alipay.android.phone.scancode.export.adapter.MPScanner
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.model.entity.User
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.server.StubServer
import com.qs.wiget.PrintUtils
import com.scandecode.ScanDecode
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNfcAdapter
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Drives the app as Android would under Robolectric: launches the manifest's launcher activity,
 * follows every activity it starts and hands finished ones' results back, runs the main looper in
 * real time (network calls go to a real server), finds, taps and types into views of the top popup,
 * dialog or activity, and feeds the device stand-ins (scanners, NFC card, camera).
 */
class AppDriver(freshInstall: Boolean = true) {
    val app: android.app.Application = org.robolectric.RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** Intents the app sent to other apps (installer, viewers, pickers), in order. */
    val outside = mutableListOf<Intent>()
    /** The request codes of started intents, and the page that asked for each started page's or outside app's result. */
    private val requestCodes = mutableMapOf<Intent, Int>()
    private val askedBy = mutableMapOf<Any, Activity>()

    init {
        // The app keeps the activity stack, the user and the event bus in statics, which outlive a
        // test: the previous screens are closed, and on a fresh install the user is cleared too.
        last?.settle(1500)
        last?.controllers?.filter { !it.get().isDestroyed }?.forEach { runCatching { it.pause().stop().destroy() } }
        last = this
        AppManager.finishAllActivity()
        if (freshInstall) UserManager.getInstance().upDateUser(User())
        // On a device the public folders (download, ...) lie in the external storage; Robolectric keeps them apart
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // FileProvider keeps the roots it first read, which are folders of an earlier test's app
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The popup an earlier test or run left as Robolectric's latest, which this one did not show. */
    private val earlierPopup: PopupWindow? = shadowOf(app).latestPopupWindow

    val top: Activity get() = controllers.last { !it.get().isFinishing }.get()

    /** Points the app at the replacement server (reset to its seed, or to [seed]), as the address dialog saves it. */
    fun withServer(seed: String? = null): AppDriver {
        if (seed == null) server.reset() else server.reset(seed)
        SpUtil.put("sp_base_url", server.baseUrl())
        return this
    }

    /** Launches on the replacement server (on [seed] if given) and logs in through the login screen, ending on the main screen. */
    fun login(user: String = "admin", password: String = "admin123", seed: String? = null): AppDriver {
        withServer(seed).launch().settle(5000) { top is LoginActivity }
        type("et_user_code", user).type("et_user_pwd", password).tap("btn_login")
        return settle(8000) { top is MainActivity }
    }

    fun launch(): AppDriver {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent)
        return settle()
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Runs the looper for up to [ms] of real time, or until [until] holds, following started activities. */
    fun settle(ms: Long = 1500, until: AppDriver.() -> Boolean = { false }): AppDriver {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            controllers.lastOrNull()?.let { c -> generateSequence { shadowOf(c.get()).nextStartedActivityForResult }.forEach { requestCodes[it.intent] = it.requestCode } }
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                val starter = controllers.lastOrNull { !it.get().isFinishing }?.get()?.takeIf { (requestCodes.remove(next) ?: -1) >= 0 }
                val started: Any = if (next.component != null) start(next) else next.also { outside.add(it) }
                if (starter != null) askedBy[started] = starter
                continue
            }
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach {
                // as Android does, a page that finishes hands its result to the page that started it for one
                val child = it.get()
                askedBy.remove(child)?.takeIf { p -> !p.isDestroyed }
                    ?.let { p -> shadowOf(p).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent) }
                it.pause().stop().destroy()
            }
            if (until() || System.currentTimeMillis() > end) return this
            Thread.sleep(30)
        }
    }

    /** Lets [ms] pass: first the app's own delays (the looper's clock), then as much real time for what they started. */
    fun pass(ms: Long): AppDriver {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return settle(ms)
    }

    companion object {
        /** One replacement server for the whole test run, on a free port of this machine. */
        val server: StubServer by lazy { StubServer.start(0) }
        private var last: AppDriver? = null

        /** The phone: it has NFC, switched on. */
        fun nfcOn() {
            val app = org.robolectric.RuntimeEnvironment.getApplication()
            ShadowNfcAdapter.setNfcHardwareExists(true)
            shadowOf(app.packageManager).setSystemFeature("android.hardware.nfc", true)
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        }
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The popup window shown on top (a drop-down, suggestions), if this run showed one. */
    fun popup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it !== earlierPopup && it.isShowing }

    fun roots(): List<View> = listOfNotNull(popup()?.contentView?.rootView, dialog()?.window?.decorView, top.window.decorView)

    fun views(root: View = roots().first()): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** A view by id name (R.id.<name>) or by its shown text, in the popup first, then the dialog, then the activity. */
    fun find(target: String, within: List<View> = roots()): View? {
        val id = app.resources.getIdentifier(target, "id", app.packageName)
        return within.asSequence().flatMap { views(it).asSequence() }.firstOrNull {
            it.isShown && ((id != 0 && it.id == id) || (it is TextView && it.text.toString() == target))
        }
    }

    /** [find], or where nothing shows [target], a shown list or scroll view scrolled until it does, as a finger would. */
    fun reach(target: String, within: List<View> = roots()): View? {
        find(target, within)?.let { return it }
        for (list in within.flatMap { views(it) }.filter { it.isShown && it.height > 0 && (it.canScrollVertically(1) || it.canScrollVertically(-1)) })
            for (dir in intArrayOf(1, -1)) {
                var n = 0
                while (list.canScrollVertically(dir) && n++ < 50) {
                    if (list is AbsListView) list.scrollListBy(dir * list.height) else list.scrollBy(0, dir * list.height)
                    settle(0)
                    find(target, within)?.let { return it }
                }
            }
        return null
    }

    fun tap(target: String): AppDriver = tap(reach(target) ?: error("no view '$target' on ${screen()}"))

    /** Taps the button [button] of the list row showing [rowText]: in the row, or else the entry of the row's "more" popup. */
    fun tapRowButton(rowText: String, button: String): AppDriver {
        settle(8000) { reach(rowText) != null }
        settle(1000)
        var row: View = reach(rowText) ?: error("no row '$rowText' on ${screen()}")
        while (!row.hasOnClickListeners()) row = row.parent as View
        val inRow = views(row).filter { it.isShown }
        val direct = inRow.firstOrNull { it is TextView && it.text.toString() == button }
        if (direct != null) return tap(direct).settle(1000)
        tap(inRow.last { it is ImageView && it.hasOnClickListeners() }).settle(3000) { popup() != null }
        val popupRoot = listOfNotNull(popup()?.contentView?.rootView)
        return tap(reach(button, popupRoot) ?: error("no '$button' in the popup of '$rowText' on ${screen()}")).settle(1000)
    }

    /**
     * Taps [view] where Android's touch dispatch delivers it: to the nearest view holding it that takes
     * clicks, or, in a list (ListView, GridView), to its item as an item click. A tap that no view takes does nothing.
     */
    fun tap(view: View): AppDriver {
        var v: View? = view
        while (v != null && !v.isClickable && !v.hasOnClickListeners()) {
            val list = v.parent as? AbsListView
            if (list != null) {
                val at = list.getPositionForView(v)
                list.performItemClick(v, at, list.getItemIdAtPosition(at))
                return settle(300)
            }
            v = v.parent as? View
        }
        v?.performClick()
        return settle(300)
    }

    /** Types into the text field [target] (an id), or into the field of the row that shows the label [target]. */
    fun type(target: String, text: String): AppDriver {
        val found = find(target) ?: error("no '$target' on ${screen()}")
        val field = generateSequence(found) { it.parent as? View }.firstNotNullOfOrNull { v -> views(v).firstOrNull { it is EditText && it.isShown } }
        (field as? EditText ?: error("no text field '$target' on ${screen()}")).setText(text)
        return settle(100)
    }

    /** A code read by the camera scan page that is scanning, or else by the handheld scanner the open page listens to. */
    fun scan(code: String): AppDriver {
        check(MPScanner.simulateScan(code) || ScanManager.simulateScan(top, code) || ScanDecode.simulateScan(code) || scannerService(code)) { "no scanner reads on ${screen()}" }
        return settle(1500)
    }

    /**
     * The scanner service of a SEUIC handset (which broadcasts under the action and key the app's
     * settings broadcast gave it) or a UNIS one (its decode wedge) sends the code, if a page listens.
     */
    private fun scannerService(code: String): Boolean {
        val seuic = shadowOf(app).broadcastIntents.lastOrNull { it.action == "com.android.scanner.service_settings" }
        val read = listOfNotNull(
            seuic?.let { Intent(it.getStringExtra("action_barcode_broadcast")).putExtra(it.getStringExtra("key_barcode_broadcast"), code) },
            Intent("com.android.decodewedge.decode_action").putExtra("com.android.decode.intentwedge.barcode_string", code)
        ).firstOrNull { i -> shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(i.action) } } ?: return false
        app.sendBroadcast(read)
        return true
    }

    /**
     * Holds the card [uid] (its bytes as the card sends them) to the phone: the NFC service fills the
     * reading page's foreground-dispatch intent with the tag and its id and delivers it to that page
     * (singleTop, so as a new intent).
     */
    fun card(uid: ByteArray): AppDriver {
        val reader = shadowOf(NfcAdapter.getDefaultAdapter(app)).enabledActivity ?: error("no page reads cards on ${screen()}")
        val tag = Tag.createMockTag(uid, intArrayOf(TagTechnology.NFC_A), arrayOf(Bundle()), 0L)
        val intent = Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(reader, intent)
        return settle(500)
    }

    /** The camera app answers the app's last picture request with a picture of a QR code holding [text]. */
    fun photo(text: String): AppDriver {
        val camera = outside.lastOrNull { it.action == MediaStore.ACTION_IMAGE_CAPTURE } ?: error("no picture was asked for on ${screen()}")
        app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
            PrintUtils.createQRImage(text, 400, 400)!!.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(askedBy.remove(camera) ?: top).receiveResult(camera, Activity.RESULT_OK, null)
        return settle(1500)
    }

    fun texts(): List<String> = roots().flatMap { views(it) }.filterIsInstance<TextView>()
        .filter { it.isShown && (it.text.isNotBlank() || it is EditText) }
        .map { (if (it is EditText) "[" + it.text.ifEmpty { it.hint ?: "" } + "]" else it.text.toString()).replace('\n', ' ') }

    fun screen(): String = top.javaClass.simpleName + (dialog()?.let { " + " + it.javaClass.simpleName } ?: "") +
        ": " + texts().joinToString(" | ")

    fun png(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dialog()?.window?.decorView?.let { d ->
            val canvas = Canvas(bitmap)
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
