/*
 * Couples a new-sales screen with a presenter that fetches the list through a callback. The
 * presenter also has postNewSale, postCencle and postEnmty actions, none of which take arguments.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.NewSale

interface NewSalesContract {
    interface INewSalesView: IView{

        /**
         * Because the post methods take no arguments, inputs such as these ids are exposed by the
         * view instead.
         */
        fun getIds(): MutableList<String>

        fun showSaveNewSalesSuccess()

        fun showNewSalesListFail()

        fun getPara(): String
    }

    interface INewSalesPresenter{
        fun getNewSalesList(requestCallback: RequestCallback<BaseResult<MutableList<NewSale>>>)
        fun postNewSale()
        fun postCencle()
        fun postEnmty()
    }
}
