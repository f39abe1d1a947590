/*
 * Pairs a call-car screen with its presenter. The view hands over warehouse id, inventory id and
 * quantity as strings, and receives warehouse and inventory lists plus a save confirmation.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.CallCar
import com.ixterel.enterprises.mvp.model.entity.Inventory

interface CallCarContract {
    interface ICallCarView: IView{
        fun getWareId(): String
        fun getInvId(): String
        fun getNum(): String
        fun showSaveCallCarSuccess()
        fun showWareHouse(data: MutableList<Inventory>)
        fun showInventory(data: MutableList<Inventory>)
    }


    interface ICallCarPresenter {
        fun postCallCar(buttonUrls: String?)
        fun getInventory(buttonUrls: String?)
        fun getWareHouse(buttonUrls: String?)
        /**
         * Unlike the other presenter calls, this one returns its results through the callback
         * rather than the view.
         */
        fun getCallCarList(buttonUrls: String?, invCode: String?, callback: RequestCallback<BaseResult<List<CallCar>>>)
    }
}
