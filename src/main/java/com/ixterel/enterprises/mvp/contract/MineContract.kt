/*
 * The presenter's storage-space query hands its result to the view as a single string.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface MineContract {
    interface IMineView: IView{
        fun showStorageSpace(data: String)
    }


    interface IMinePresenter{
        fun getStorageSpace()
    }
}
