package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu;

import java.util.List;

/**
 *
 * 工作台
 * Java, so that views may take the list as List or MutableList and the presenter may read the
 * getters as properties.
 */
public interface WorkbenchContract {

    interface IWorkbenchPresenter {
        void getAuthorityMenu();
        void BatchUpdate();
    }

    interface IWorkbenchView extends IView {
        void showAuthorityMenuSuccess(List<AuthorityMenu> authorityMenuList);

        void showAuthorityMenuFail();
        void showUpdate();
        List<String> getAddList();
        List<String> getRemoveList();
    }
}
