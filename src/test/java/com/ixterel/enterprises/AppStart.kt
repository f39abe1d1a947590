package com.ixterel.enterprises

import android.content.pm.PackageManager
import android.widget.Toast
import com.qs.wiget.PrintUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The README's start command (not a test: surefire runs it only when asked with -Dtest=AppStart).
 * Launches the app as Android does on a phone with NFC whose user allows what the app asks (with
 * -Dapp.brand=<brand>, a device of that Build.BRAND), and prints what the user sees (and a new toast,
 * each intent sent to another app as "outside: <action> <data> <type>", each job the label printer
 * got as "printer: <job>") after each step of -Dapp.steps, steps separated by ';': tap:<id or text> (scrolled to
 * if a list holds it out of sight), tap:<button>@<row text> (from the row's "more" popup if need be),
 * type:<id or label>=<text>, wait:<ms>, back, restart (start the app again, keeping its saved data),
 * scan:<code>, card:<uid hex>, photo:<text> (\n a line break). The last screen is also written to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        AppDriver.nfcOn()
        System.getProperty("app.brand")?.takeIf { it.isNotEmpty() }?.let { ShadowBuild.setBrand(it) }
        var driver = AppDriver().launch().settle(2500)
        var toast: Toast? = null
        var outsideSeen = 0
        var printed = PrintUtils.getPrinted().size
        println("== start\n" + driver.screen())
        System.getProperty("app.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val (verb, arg) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "tap" -> arg.split('@', limit = 2).let { if (it.size == 2) driver.tapRowButton(it[1], it[0]) else driver.tap(arg) }.settle(1500)
                "type" -> arg.split('=', limit = 2).let { driver.type(it[0], it.getOrElse(1) { "" }) }
                "wait" -> driver.pass(arg.toLong())
                "back" -> { driver.top.onBackPressed(); driver.settle(1000) }
                "restart" -> { driver = AppDriver(freshInstall = false).launch().settle(4000); outsideSeen = 0 }
                "scan" -> driver.scan(arg)
                "card" -> driver.card(arg.chunked(2).map { it.toInt(16).toByte() }.toByteArray())
                "photo" -> driver.photo(arg.replace("\\n", "\n"))
                else -> error("unknown step $step")
            }
            println("== $step\n" + driver.screen())
            ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("toast: " + ShadowToast.getTextOfLatestToast()) }
            driver.outside.drop(outsideSeen).forEach { println("outside: " + listOfNotNull(it.action, it.dataString, it.type).joinToString(" ")) }
            outsideSeen = driver.outside.size
            PrintUtils.getPrinted().let { jobs -> jobs.drop(printed).filter { it.startsWith("print") || it.startsWith("send") }.forEach { println("printer: $it") }; printed = jobs.size }
        }
        File("target").mkdirs()
        driver.png(File("target/screen.png"))
        println("== screen written to target/screen.png")
    }
}
