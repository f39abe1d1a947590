/*
 * A no-argument callback that opens the fragment's loading dialog.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import com.ixterel.enterprises.R

/**
 * Shows the loading dialog. AssignFactoryHideLoadingLambda hides it.
 */
internal class AssignFactoryShowLoadingLambda(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        // Reads the loading text from resources each time it runs.
        fragment.showLoadingDialog(fragment.getStringXml(R.string.loading), false)
    }
}
