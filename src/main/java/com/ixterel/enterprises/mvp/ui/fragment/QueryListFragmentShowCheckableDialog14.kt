package com.ixterel.enterprises.mvp.ui.fragment

/**
 * Hides the loading dialog shown by QueryListFragmentShowCheckableDialog13.
 */
internal class QueryListFragmentShowCheckableDialog14(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        fragment.hideLoadingDialog()
    }
}
