package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;

/**
 * Java, so that the presenter can read the view's getters as properties (view.userCode).
 */
public interface UserContract {

    interface IUserPresenter {
        void login();

        void getCurrentCompany();
    }

    interface IUserView extends IView {
        String getUserCode();

        String getUserPwd();

        void startPage();
    }
}
