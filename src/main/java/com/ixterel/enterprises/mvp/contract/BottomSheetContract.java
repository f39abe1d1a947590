/*
 * Declares the two sides of a bottom-sheet screen. The view hands out its current template, filter
 * text, form entry and several FormSub and Access lists, and has a success and a failure method
 * for each kind of load. Each of the presenter's five requests (template, filter template, field
 * parameters, participants, source) has a pair of view methods with a matching name. Both
 * interfaces declare getTemplate: on the view it is a getter, on the presenter a request.
 */
package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.Access;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Search;
import com.ixterel.enterprises.mvp.model.entity.Source;
import com.ixterel.enterprises.mvp.model.entity.Template;

import java.util.List;

/**
 * Java, so that the dialog's nullable and read-only overrides meet the presenter's calls on
 * platform types.
 */
public interface BottomSheetContract {
    interface IBottomSheetView extends IView {
        Template getTemplate();
        void showTemplateSuccess(Template template);
        void showTemplateFail();
        String getFilterText();
        FormSub getFormSub();
        Template getFilterTemplate();
        void showFilterTemplateSuccess(Template filterTemplate);
        void showFilterTemplateFail();
        int getPs();
        int getPn();
        List<FormSub> getDataList();
        List<Search> getSearchList();
        List<FormSub> getMainTableList();
        List<FormSub> getChildTableList();
        List<Access> getParticipateList();
        void showFieldParamsSuccess(List<Access> fieldParamList);
        void showFieldParamsFail();
        void showSourceSuccess(Source source);
        void showSourceFail();
        /**
         * showParticipateSuccess carries a list of Access, the same element type that
         * getParticipateList returns and showFieldParamsSuccess receives.
         */
        void showParticipateSuccess(List<Access> participateList);
        void showParticipateFail();
    }

    interface IBottomSheetPresenter {
        void getTemplate();
        void getFilterTemplate();
        void getFieldParams();
        void getParticipate();
        void getSource();
    }
}
