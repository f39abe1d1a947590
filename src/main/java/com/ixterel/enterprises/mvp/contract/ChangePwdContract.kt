package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface ChangePwdContract {
    /**
     * The old password, new password and repeated new password are raw Strings.
     */
    interface IChangePwdView: IView{

         fun getOldPwd(): String

         fun getPwd(): String

         fun getTwoPwd(): String

        fun closePage()
    }

    /**
     * The single presenter entry reads all three passwords from the view.
     */
    interface IChangePwdPresenter{
        fun forgetPwd()
    }
}
