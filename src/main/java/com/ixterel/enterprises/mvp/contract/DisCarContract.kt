/*
 * Pairs a view that supplies a plate number with a presenter whose result comes back through a
 * callback, so the view itself only handles failure.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Discharge

interface DisCarContract {
    interface IDisCarView: IView{

        fun getPlateNumber(): String

        fun showDisCarFail()

    }

    interface IDisCarPresenter{
        fun getDisCar(requestCallback: RequestCallback<BaseResult<List<Discharge>>>)
    }
}
