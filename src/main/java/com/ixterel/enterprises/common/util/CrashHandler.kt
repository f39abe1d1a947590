package com.ixterel.enterprises.common.util

import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess

/**
 * 简述: 全局未捕获异常处理
 *
 * Writes the crash (time, app version, device, stack trace) to a file under
 * getExternalFilesDir()/crash and to the log, then hands the exception on to the handler that was
 * installed before, so the process ends as usual.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var context: Context? = null
    private var tag: String = "CrashHandler"
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * @param context application context
     * @param cls the class whose name tags the crash log
     */
    fun init(context: Context, cls: Class<*>) {
        this.context = context.applicationContext
        tag = cls.simpleName
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            defaultHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val report = buildReport(thread, throwable)
        LogUtil.e(tag, report)
        try {
            saveReport(report)
        } catch (e: Exception) {
            LogUtil.e(tag, "save crash log failed: " + e.message)
        }
        val handler = defaultHandler
        if (handler != null) {
            handler.uncaughtException(thread, throwable)
        } else {
            Process.killProcess(Process.myPid())
            exitProcess(1)
        }
    }

    private fun buildReport(thread: Thread, throwable: Throwable): String {
        val writer = StringWriter()
        val printer = PrintWriter(writer)
        printer.println("time: " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
        context?.let {
            try {
                val info = it.packageManager.getPackageInfo(it.packageName, 0)
                printer.println("app: " + it.packageName + " " + info.versionName)
            } catch (e: Exception) {
                printer.println("app: " + it.packageName)
            }
        }
        printer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE +
                " (API " + Build.VERSION.SDK_INT + ")")
        printer.println("thread: " + thread.name)
        throwable.printStackTrace(printer)
        printer.flush()
        return writer.toString()
    }

    private fun saveReport(report: String) {
        val dir = context?.getExternalFilesDir(null) ?: return
        val crashDir = File(dir, "crash")
        if (!crashDir.exists()) crashDir.mkdirs()
        val name = "crash_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date()) + ".log"
        File(crashDir, name).writeText(report)
    }

    companion object {
        private val sInstance: CrashHandler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CrashHandler() }

        @JvmStatic
        fun getInstance(): CrashHandler = sInstance
    }
}
