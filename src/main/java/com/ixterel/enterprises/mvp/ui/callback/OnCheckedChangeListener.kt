/*
 * Single-method callback reporting a new checked state as a boolean.
 */
package com.ixterel.enterprises.mvp.ui.callback

interface OnCheckedChangeListener {
    fun onCheckedChanged(isChecked: Boolean)
}
