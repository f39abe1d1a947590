/*
 * Hides the soft keyboard through InputMethodManager, using the window token of a given view or of
 * the activity's focused view.
 */
package com.ixterel.enterprises.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 简述: 软键盘工具类
 */
object SoftKeyboardUtil {

    /**
     * 隐藏软键盘：使用当前获得焦点的view，没有时使用decorView
     */
    fun hideSoftInput(activity: Activity) {
        // Without a focused view, the decor view still supplies the same window's token.
        val view = activity.currentFocus ?: activity.window.decorView
        hideSoftInput(activity, view)
    }

    /**
     * 隐藏指定view弹出的软键盘
     */
    fun hideSoftInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 sets no HIDE_IMPLICIT_ONLY restriction on the hide.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
