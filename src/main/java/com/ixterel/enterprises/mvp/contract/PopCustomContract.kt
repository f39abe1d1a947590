package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu

interface PopCustomContract {
    interface IPopCustomView : IView {
        /**
         * Ids, data list and menu are read from the view when saving.
         */
        fun getIds(): MutableList<String>

        fun getDataList(): MutableList<FormSub>

        fun getMenu(): Menu

        /**
         * Success carries no payload.
         */
        fun showSaveSuccess()
    }

    interface IPopCustomPresenter {

        fun saveData()

    }
}
