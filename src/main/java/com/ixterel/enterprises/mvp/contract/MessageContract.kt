/*
 * getSource takes no arguments. The view supplies the getPs and getPn integers and receives the
 * source through a success method or a failure method.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.MsgSource

interface MessageContract {
    interface IMessageView: IView{
        fun showSourceSuccess(data: MsgSource)
        fun showSourceFail()
        fun getPs(): Int
        fun getPn(): Int
    }

    interface IMessagePresenter{
        fun getSource()
    }
}
