/*
 * Singleton error callback that shows a throwable's message, from getMsg, as a short toast.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil

object ShowTemplateErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ToastUtil.showShort(it.getMsg())
    }
}
