/*
 * The presenter's callback delivers one MonitorList object rather than a list, while the view only
 * shows failure.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.MonitorList

interface MonitorListContract {
    interface IMonitorListView: IView{
        fun showMonitorListFail()
    }


    interface IMonitorListPresenter {
        fun getMonitorList(requestCallback: RequestCallback<BaseResult<MonitorList>>)
    }
}
