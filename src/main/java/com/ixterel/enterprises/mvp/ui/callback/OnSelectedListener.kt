/*
 * Generic single-method callback handing over the selected value of type T.
 */
package com.ixterel.enterprises.mvp.ui.callback

interface OnSelectedListener<T> {
    fun onSelected(selected: T)
}
