/*
 * Turns a Throwable into a short toast of its message, usable wherever an error callback is
 * expected.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.util.ToastUtil

object UploadImageErrorToast : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtil.showShort(throwable.message)
    }
}
