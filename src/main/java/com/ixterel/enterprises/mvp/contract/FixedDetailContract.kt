/*
 * Pairs a view with no members of its own and a presenter that exposes only a save action.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface FixedDetailContract {
    interface IFixedDetailView : IView {

    }

    interface IFixedDetailPresenter {
        fun saveData()
    }
}
