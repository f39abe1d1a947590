/*
 * Declares a form-entry screen's view and presenter. The view exposes its FormSub lists, the
 * site-operation and detail menus, the template and the main-table map, and has success and
 * failure methods for template, button and source results.
 */
package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.BaseResult;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Source;
import com.ixterel.enterprises.mvp.model.entity.Template;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * Java, so that the presenter can read the view's getters as properties (view.template).
 */
public interface FormSubContract {
    interface IFormSubView extends IView {
        List<FormSub> getFormSubList();

        Menu getSiteOperationMenu();

        int getCPosition();


        Menu getDetailMenu();

        Template getTemplate();
        void showTemplateSuccess(Template template);
        void showTemplateFail();
        void closePage();
        void showBtnInterfaceSuccess();
        void showBtnInterfaceFail();
        void showSourceSuccess(Source source);
        void showSourceFail();
        HashMap<String, Object> getMainTabMap();
        List<FormSub> getMainList();
    }

    interface IFormSubPresenter {
        void getTemplate();
        /**
         * btnInterface, btnInterfaces and confirm each take a request the caller has already built
         * as an Observable. btnInterface's result is typed Object, while the other two carry a
         * HashMap.
         */
        void btnInterface(Observable<BaseResult<Object>> post);
        void btnInterfaces(Observable<BaseResult<HashMap<String, Object>>> post);
        void confirm(Observable<BaseResult<HashMap<String, Object>>> post);
        void getSource();
        /**
         * handheldBtnInterface takes only a button string, unlike the three methods above, which
         * receive a prepared request.
         */
        void handheldBtnInterface(String subBut);
    }
}
