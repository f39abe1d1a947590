/*
 * Single-method callback that receives edited text as a non-null String.
 */
package com.ixterel.enterprises.mvp.ui.callback

interface OnEditTextChangeListener {
    fun onTextChanged(text:String)
}
