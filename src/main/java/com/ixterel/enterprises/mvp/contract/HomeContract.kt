package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu

interface HomeContract {
    /**
     * The success callback receives a list of AuthorityMenu; failure carries no data.
     */
    interface IHomeView : IView {
        fun showAuthorityMenuSuccess(t: MutableList<AuthorityMenu>)
        fun showAuthorityMenuFail()
    }

    interface IHomePresenter {
        fun getAuthorityMenu()
    }
}
