/*
 * The view gives a plate number and shows failure. The fixed list itself reaches the caller
 * through the callback passed to the presenter.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Fixed

interface FixedListContract {
    interface IFixedListView: IView{
        fun getPlateNumber(): String
        fun showFixedListFail()
    }


    interface IFixedListPresenter {
        fun getFixedList(requestCallback: RequestCallback<BaseResult<List<Fixed>>>)
    }
}
