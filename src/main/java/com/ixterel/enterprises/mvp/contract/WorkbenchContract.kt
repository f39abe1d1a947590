package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu

/**
 *
 * 工作台
 */
interface WorkbenchContract {

    interface IWorkbenchPresenter {
        fun getAuthorityMenu()
        fun BatchUpdate()
    }

    interface IWorkbenchView : IView {
        fun showAuthorityMenuSuccess(authorityMenuList: List<AuthorityMenu>)

        fun showAuthorityMenuFail()
        fun showUpdate()
        fun getAddList():List<String>
        fun getRemoveList():List<String>
    }
}
