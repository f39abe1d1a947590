package com.ixterel.enterprises.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ixterel.enterprises.app.MineApp

/**
 * 简述: Toast工具类
 *
 * Shows an application-context toast. Callers may be on any thread, so the toast is posted to the
 * main thread when needed. A null or empty message shows nothing.
 */
object ToastUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showShort(msg: String?) {
        show(msg, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(msg: String?) {
        show(msg, Toast.LENGTH_LONG)
    }

    private fun show(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MineApp.context, msg, duration).show()
        } else {
            mainHandler.post { Toast.makeText(MineApp.context, msg, duration).show() }
        }
    }
}
