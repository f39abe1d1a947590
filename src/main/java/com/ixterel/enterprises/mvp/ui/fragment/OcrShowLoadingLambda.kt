package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.R

/**
 * Shows the loading dialog. OcrHideLoadingLambda hides it.
 */
internal class OcrShowLoadingLambda(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        fragment.showLoadingDialog(fragment.getStringXml(R.string.loading), false)
    }
}
