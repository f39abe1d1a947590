package com.ixterel.enterprises

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider

import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.model.entity.User
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.server.StubServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app as Android would under Robolectric: launches the manifest's launcher activity,
 * follows every activity it starts, runs the main looper in real time (network calls go to a real
 * server), and finds, taps and types into views of the top activity or dialog.
 */
class AppDriver(freshInstall: Boolean = true) {
    val app: android.app.Application = org.robolectric.RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** Intents the app sent to other apps (installer, viewers, pickers), in order. */
    val outside = mutableListOf<Intent>()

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

    val top: Activity get() = controllers.last { !it.get().isFinishing }.get()

    /** Points the app at the replacement server (reset to its seed), as the address dialog saves it. */
    fun withServer(): AppDriver {
        server.reset()
        SpUtil.put("sp_base_url", server.baseUrl())
        return this
    }

    /** Launches on the replacement server and logs in through the login screen, ending on the main screen. */
    fun login(user: String = "admin", password: String = "admin123"): AppDriver {
        withServer().launch().settle(5000) { top is LoginActivity }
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
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) { start(next); continue }
            if (next != null) { outside.add(next); continue }
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
            if (until() || System.currentTimeMillis() > end) return this
            Thread.sleep(30)
        }
    }

    companion object {
        /** One replacement server for the whole test run, on a free port of this machine. */
        val server: StubServer by lazy { StubServer.start(0) }
        private var last: AppDriver? = null
    }

    /** Hands [child]'s result back to [parent], as Android does when [child] finishes. */
    fun returnResult(child: Activity, parent: Activity): AppDriver {
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        return settle(300)
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun roots(): List<View> = listOfNotNull(dialog()?.window?.decorView, top.window.decorView)

    fun views(root: View = roots().first()): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** A view by id name (R.id.<name>) or by its shown text, in the dialog first, then the activity. */
    fun find(target: String): View? {
        val id = app.resources.getIdentifier(target, "id", app.packageName)
        return roots().asSequence().flatMap { views(it).asSequence() }.firstOrNull {
            it.isShown && ((id != 0 && it.id == id) || (it is TextView && it.text.toString() == target))
        }
    }

    fun tap(target: String): AppDriver {
        val view = find(target) ?: error("no view '$target' on ${screen()}")
        view.performClick()
        return settle(300)
    }

    fun type(target: String, text: String): AppDriver {
        (find(target) as? EditText ?: error("no text field '$target' on ${screen()}")).setText(text)
        return settle(100)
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
