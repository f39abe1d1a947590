/*
 * Declares the presenter and view sides of a query detail screen. Most presenter methods take no
 * arguments, and the view exposes the template, page template, data map, participant list and data
 * lists as getters. Results come back through the view's show callbacks.
 */
package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.common.callback.RequestCallback;
import com.ixterel.enterprises.mvp.model.entity.Access;
import com.ixterel.enterprises.mvp.model.entity.BaseResult;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Template;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public interface QueryDetailContract {

    interface IQueryDetailPresenter {
        void getTemplate();

        void getTemplates();

        void getSource();

        void btnInterface(Observable<BaseResult<java.util.HashMap<String, Object>>> observable);

        /**
         * This overload also takes a RequestCallback, so the caller gets the response as well.
         */
        void btnInterface(
            Observable<BaseResult<java.util.HashMap<String, Object>>> observable,
            RequestCallback<BaseResult<java.util.HashMap<String, Object>>> callback
        );

        void getParticipate();
        void getSources();

        void getTemplatess();

        void getSourcess();

        /**
         * The card string and menu are passed in, not taken from a view getter.
         */
        void handheldBtnSampleInterface(String cardStr, Menu menu);
    }

    interface IQueryDetailView extends IView {
        Template getTemplate();
        Template getOnPageTemplate();
        HashMap<String,Object> getDataMap();
        List<Access> getParticipateList();

        List<FormSub> getdataLists();

        void showTemplateSuccess(Template template);

        void showTemplateFail();

        void showParticipateSuccess(List<Access> participateList);

        void showParticipateFail();

        void showBtnInterfaceSuccess();

        void showBtnInterfaceFail();

        /**
         * Single-record result as one map.
         */
        void showSourceSuccess(HashMap<String, Object> source);

        /**
         * Multi-row result as a list of maps.
         */
        void showSourceSuccess(List<HashMap<String, Object>> sourceList);


        void showSourceFail();

        /**
         * Carries no payload.
         */
        void showCaiyangSucces();
    }
}
