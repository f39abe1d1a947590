package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil

/**
 * Error handler that shows the throwable's message as a short toast.
 */
internal object FactoryListErrorToast : (Throwable) -> Unit {
    override operator fun invoke(throwable: Throwable) {
        ToastUtil.showShort(throwable.getMsg())
    }
}
