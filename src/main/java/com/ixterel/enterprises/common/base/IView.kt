/*
 * View contract that a presenter calls: loading-dialog control and lookup of string resources.
 */
package com.ixterel.enterprises.common.base

interface IView {
    fun showLoadingDialog(content: String, isCancel: Boolean)
    fun hideLoadingDialog()
    fun getStringXml(id: Int): String
}
