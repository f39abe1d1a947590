/*
 * Closes the host activity's loading dialog when invoked with no arguments.
 */
package com.ixterel.enterprises.mvp.ui.activity

internal class HideLoadingLambda(private val activity: HandheldDetailActivity) : Function0<Unit> {
    override fun invoke() {
        activity.hideLoadingDialog()
    }
}
