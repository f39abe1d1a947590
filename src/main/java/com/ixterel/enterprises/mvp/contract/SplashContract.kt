/*
 * Splash contract: the presenter runs login or the current-company lookup, and the view starts
 * login or main.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface SplashContract {

    interface ISplashPresenter {
        fun login()

        fun getCurrentCompany()
    }

    interface ISplashView : IView {
        fun startLogin()

        fun startMain()
    }
}
