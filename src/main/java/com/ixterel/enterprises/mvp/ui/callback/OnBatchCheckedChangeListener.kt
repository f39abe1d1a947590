/*
 * Single-method callback reporting a batch checked state as a boolean.
 */
package com.ixterel.enterprises.mvp.ui.callback

interface OnBatchCheckedChangeListener {
    fun onBatchCheckedChanged(isChecked: Boolean)
}
