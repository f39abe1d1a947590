package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;

/**
 * Java, so that the presenter can read the view's getters as properties (view.oldPwd).
 */
public interface ChangePwdContract {
    /**
     * The old password, new password and repeated new password are raw Strings.
     */
    interface IChangePwdView extends IView {

        String getOldPwd();

        String getPwd();

        String getTwoPwd();

        void closePage();
    }

    /**
     * The single presenter entry reads all three passwords from the view.
     */
    interface IChangePwdPresenter {
        void forgetPwd();
    }
}
