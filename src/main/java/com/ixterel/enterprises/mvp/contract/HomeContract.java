package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu;

import java.util.List;

/**
 * Java, so that views may take the list as List or MutableList.
 */
public interface HomeContract {
    /**
     * The success callback receives a list of AuthorityMenu; failure carries no data.
     */
    interface IHomeView extends IView {
        void showAuthorityMenuSuccess(List<AuthorityMenu> authorityMenuList);
        void showAuthorityMenuFail();
    }

    interface IHomePresenter {
        void getAuthorityMenu();
    }
}
