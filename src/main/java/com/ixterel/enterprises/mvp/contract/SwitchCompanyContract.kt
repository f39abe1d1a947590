package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.Company

interface SwitchCompanyContract {

    interface ISwitchCompanyPresenter {
        fun getCompanyList()

        fun getCurrentCompany(id: String)
    }

    interface ISwitchCompanyView : IView {
        fun showCompanyListSuccess(companyList: List<Company>)

        fun showCompanyListFail()

        fun showCurrentCompanySuccess()
    }
}
