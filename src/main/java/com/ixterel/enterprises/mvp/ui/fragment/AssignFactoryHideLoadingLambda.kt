package com.ixterel.enterprises.mvp.ui.fragment

/**
 * Hides the loading dialog shown by AssignFactoryShowLoadingLambda.
 */
internal class AssignFactoryHideLoadingLambda(private val fragment: QueryListFragment) : Function0<Unit> {
    override operator fun invoke() {
        fragment.hideLoadingDialog()
    }
}
