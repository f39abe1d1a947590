package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.Company;

import java.util.List;

/**
 * Java, so that the implementations may declare the id and the list nullable.
 */
public interface SwitchCompanyContract {

    interface ISwitchCompanyPresenter {
        void getCompanyList();

        void switchCompany(String id);
    }

    interface ISwitchCompanyView extends IView {
        void showCompanyListSuccess(List<Company> companyList);

        void showCompanyListFail();

        void showCurrentCompanySuccess();
    }
}
