package com.ixterel.enterprises.mvp.ui.fragment

/**
 * Hides the loading dialog shown by OcrShowLoadingLambda.
 */
internal class OcrHideLoadingLambda(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        fragment.hideLoadingDialog()
    }
}
