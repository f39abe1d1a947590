/*
 * Opens the host activity's non-cancelable loading dialog with the standard loading text.
 */
package com.ixterel.enterprises.mvp.ui.activity

import com.ixterel.enterprises.R

internal class ShowLoadingLambda(private val activity: HandheldDetailActivity) : Function0<Unit> {
    override fun invoke() {
        activity.showLoadingDialog(activity.getStringXml(R.string.loading), false)
    }
}
