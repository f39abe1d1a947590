/*
 * Gives any implementer a status overlay API on the single BaseStatusLayout returned by
 * getStatusLayout. Each show method first makes the layout visible and then sets its content,
 * while showComplete hides it only when it is shown. LOADING_EMPTY and LOADING_ERROR are the codes
 * passed to showPromptImg, and the Action annotation limits int values to them at lint time.
 */
package com.ixterel.enterprises.common.action

import android.view.View
import androidx.annotation.IntDef
import com.ixterel.enterprises.common.base.BaseStatusLayout
import kotlin.annotation.AnnotationRetention

/**
 * 状态布局接口和实现
 */

interface StatusAction {

    companion object {
        const val LOADING_EMPTY = 1000
        const val LOADING_ERROR = 1001
    }

    /**
     * 获取状态布局
     */
    fun getStatusLayout(): BaseStatusLayout

    /**
     * 显示加载中
     */
    fun showLoading() {
        val statusLayout = getStatusLayout()
        statusLayout.show()
        statusLayout.showLoading()
    }

    /**
     * 显示加载完成
     */
    fun showComplete() {
        val statusLinearLayout = getStatusLayout()
        if (statusLinearLayout.isShow()) {
            statusLinearLayout.hide()
        }
    }

    /**
     * 显示空提示
     */
    fun showEmpty(id: Int) {
        val statusLayout = getStatusLayout()
        statusLayout.show()
        statusLayout.showPromptImg(LOADING_EMPTY)
        statusLayout.showText(id)
    }

    /**
     * 显示错误
     */
    fun showError(id: Int, listener: View.OnClickListener? = null) {
        val statusLayout = getStatusLayout()
        statusLayout.show()
        statusLayout.showPromptImg(LOADING_ERROR)
        statusLayout.showText(id)
        // The listener is set on every call, so the default null replaces a listener left by an
        // earlier call.
        statusLayout.setOnClickListener(listener)
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(LOADING_EMPTY, LOADING_ERROR)
    annotation class Action
}
