package com.ixterel.enterprises.mvp.ui.fragment

/**
 * Hides the loading dialog shown by QueryListFragmentCompressPicture2OnSuccess3.
 */
internal class QueryListFragmentCompressPicture2OnSuccess4(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        fragment.hideLoadingDialog()
    }
}
