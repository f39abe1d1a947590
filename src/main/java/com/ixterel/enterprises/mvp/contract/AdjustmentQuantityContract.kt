package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.SanoticeSub

interface AdjustmentQuantityContract {
    /**
     * Both getters may return null, so the presenter has to handle a missing menu or an absent
     * adjustment list before posting.
     */
    interface IAdjustmentQuantityView : IView {
        fun getDetailMenu(): Menu?
        fun getAdjustment(): MutableList<SanoticeSub>?
        fun showSaveSuccess()
    }

    interface IAdjustmentQuantityPresenter {
        fun postQuaniltyAdjust()
    }
}
