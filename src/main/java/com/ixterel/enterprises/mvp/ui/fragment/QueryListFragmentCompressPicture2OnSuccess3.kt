package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.R

/**
 * Shows the loading dialog. QueryListFragmentCompressPicture2OnSuccess4 hides it.
 */
internal class QueryListFragmentCompressPicture2OnSuccess3(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        fragment.showLoadingDialog(fragment.getStringXml(R.string.loading), false)
    }
}
