package com.ixterel.enterprises

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test: surefire runs it only when asked with -Dtest=AppStart).
 * Launches the app as Android does and prints what the user sees after each step of -Dapp.steps,
 * steps separated by ';': tap:<id or text>, type:<id>=<text>, wait:<ms>, back, restart (start the
 * app again, keeping its saved data). The last screen is
 * also written to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        var driver = AppDriver().launch().settle(2500)
        println("== start\n" + driver.screen())
        System.getProperty("app.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            val (verb, arg) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "tap" -> driver.tap(arg).settle(1500)
                "type" -> arg.split('=', limit = 2).let { driver.type(it[0], it.getOrElse(1) { "" }) }
                "wait" -> driver.settle(arg.toLong())
                "back" -> { driver.top.onBackPressed(); driver.settle(1000) }
                "restart" -> driver = AppDriver(freshInstall = false).launch().settle(4000)
                else -> error("unknown step $step")
            }
            println("== $step\n" + driver.screen())
        }
        File("target").mkdirs()
        driver.png(File("target/screen.png"))
        println("== screen written to target/screen.png")
    }
}
