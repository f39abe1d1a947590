/*
 * Declares empty view and presenter interfaces, so the view carries only IView's members.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface CentralizedMonitorContract {
    interface ICentralizedMonitorView: IView{

    }


    interface ICentralizedMonitorPresenter{

    }
}
