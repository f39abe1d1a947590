/*
 * Defines the presenter and view pair for confirming NewSale entries. The list arrives through a
 * RequestCallback, while the three post methods take no arguments and the view supplies getPara
 * and getIds.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.NewSale

interface PuConfirmContract {

    interface IPuConfirmPresenter {
        fun getPuConfirmList(callback: RequestCallback<BaseResult<List<NewSale>>>)

        fun postPuConfirm()

        fun postPuCencle()

        fun postPuEnmty()
    }

    interface IPuConfirmView : IView {
        fun getPara(): String

        fun getIds(): List<String>

        fun showPuConfirmFail()

        fun showSavePuConfirmSuccess()



    }
}
