package com.ixterel.enterprises

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * On a device, Android's own handler sits under the app's CrashHandler. The test JVM has none,
 * so CrashHandler would end the whole run: this listener (named in surefire's configuration)
 * puts a handler there that prints the crash instead.
 */
class UncaughtListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught in ${thread.name}:")
            e.printStackTrace()
        }
    }
}
