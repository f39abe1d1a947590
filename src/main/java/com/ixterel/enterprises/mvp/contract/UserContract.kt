package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface UserContract {

    interface IUserPresenter {
        fun login()

        fun getCurrentCompany()
    }

    interface IUserView : IView {
        fun getUserCode(): String

        fun getUserPwd(): String

        fun startPage()
    }
}
