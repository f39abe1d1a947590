/*
 * Presenter for the fixed detail screen, whose save action only opens the loading dialog.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.mvp.contract.FixedDetailContract

class FixedDetailPresenter : BasePresenter<FixedDetailContract.IFixedDetailView>(),
    FixedDetailContract.IFixedDetailPresenter {

    override fun saveData() {
        // No request follows and nothing in this method hides the dialog again.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
    }
}
