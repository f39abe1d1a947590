/*
 * Declares a new-document screen's view and presenter. The view exposes its template, menu, field
 * and participant lists, data map, id, main-table map and sub-table maps, and receives template,
 * participant, save, source and print results. Every presenter method takes no arguments.
 */
package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.Access;
import com.ixterel.enterprises.mvp.model.entity.BaseResult;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Template;

import java.util.HashMap;
import java.util.List;

/**
 * Java, so that the view's nullable and read-only overrides and the presenter's calls meet on
 * platform types.
 */
public interface NewDocumentContract {
    interface INewDocumentView extends IView {
        Template getTemplate();
        void showTemplateSuccess(Template template);
        void showTemplateFail();
        Menu getMenu();
        List<FormSub> getDataList();
        List<Access> getParticipateList();
        HashMap<String, Object> getDataMap();
        void showParticipateSuccess(List<Access> participateList);
        void showParticipateFail();
        /**
         * showSaveSuccess is the only view method that receives the wrapped BaseResult, with its
         * HashMap data, instead of unwrapped data.
         */
        void showSaveSuccess(BaseResult<HashMap<String, Object>> result);
        String getId();
        void showSourceSuccess(HashMap<String, Object> source);
        void showSourceFail();
        HashMap<String, Object> getMainTabMap();
        List<HashMap<String, Object>> getSubTabMapList();
        void showPrintSuccess(String sampleCode);
        String getcgFormatResId();
    }

    interface INewDocumentPresenter {
        void getTemplate();
        void getParticipate();
        void saveData();
        void getSource();
        void getSourcess();
        void getTemplatess();
        void getFieldTemplate();
    }
}
