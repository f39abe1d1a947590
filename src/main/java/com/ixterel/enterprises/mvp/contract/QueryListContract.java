/*
 * Pairs a presenter and a view for a list screen. The view supplies the request inputs, such as
 * the type values, getPs and getPn, the filter text, the authority menu, the loaded template and
 * the current FormSub list. The presenter's calls load the template, load source data or send a
 * button request, and each outcome comes back through a showSuccess or showFail method.
 */
package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.common.callback.RequestCallback;
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu;
import com.ixterel.enterprises.mvp.model.entity.BaseResult;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Source;
import com.ixterel.enterprises.mvp.model.entity.Template;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 *
 * 列表
 */
public interface QueryListContract {

    interface IQueryListPresenter {
        void getTemplate();

        void getSource();
        void getSource1();

        void getSource2(List<FormSub> dataList);

        void btnInterface(Observable<BaseResult<java.util.HashMap<String, Object>>> observable);

        void btnInterface(
            Observable<BaseResult<java.util.HashMap<String, Object>>> observable,
            RequestCallback<BaseResult<java.util.HashMap<String, Object>>> callback
        );

        void handheldBtnSampleInterface(String cardStr, Menu menu);
    }

    interface IQueryListView extends IView {
        String getType();
        int getTypes();
        int getPs();
        int getPn();
        String getFilterText();

        AuthorityMenu getAuthorityMenu();

        Template getTemplate();

        List<FormSub> getdataLists();

        void showTemplateSuccess(Template template);

        void showTemplateFail();

        void showSourceSuccess(Source source);

        /**
         * Overloads the Source version, so a result kept as a HashMap and a parsed Source each
         * reach the view through their own success method, chosen by argument type.
         */
        void showSourceSuccess(HashMap<String, Object> source);

        void showSourceFail(int type);

        void showBtnInterfaceSuccess();

        void showBtnInterfaceFail();

    }
}
