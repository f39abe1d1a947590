/*
 * Contract for a screen keyed by plate number. The view supplies getPlateNumber, and the presenter
 * returns Discharge records through a RequestCallback rather than through the view.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Discharge

/**
 *
 * 漏卡补录
 */
interface SupplementCarContract {

    interface ISupplementCarPresenter {
        fun getSupplementCar(callback: RequestCallback<BaseResult<MutableList<Discharge>>>)
    }

    interface ISupplementCarView : IView {
        fun getPlateNumber(): String

        /**
         * Takes no arguments, so it carries none of the callback's data.
         */
        fun showSupplementCar()
    }
}
