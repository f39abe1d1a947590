package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.SanoticeSub

interface AdjustmentQuantityContract {
    /**
     * The menu getter may return null, so the presenter has to handle a missing menu before
     * posting; the adjustment list is always there.
     */
    interface IAdjustmentQuantityView : IView {
        fun getDetailMenu(): Menu?
        fun getAdjustment(): List<SanoticeSub>
        fun showSaveSuccess()
    }

    interface IAdjustmentQuantityPresenter {
        fun postQuaniltyAdjust()
    }
}
