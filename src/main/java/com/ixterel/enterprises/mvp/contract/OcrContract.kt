/*
 * The presenter posts a map built by the caller, and the view is only told to close its page.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

import java.util.HashMap

interface OcrContract {
    interface IOcrView : IView {
        fun closePage()
    }

    interface IOcrPresenter {
        fun post(body: HashMap<String, Any>)
    }
}
