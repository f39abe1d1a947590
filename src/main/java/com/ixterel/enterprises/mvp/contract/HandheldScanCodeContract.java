/*
 * Declares a handheld scan screen's view and presenter. The view exposes its template, field list,
 * menu, authority menu, a code string and a sub map, and has show methods for source, QR code,
 * sample-source and source1 results. All five presenter methods take no arguments.
 */
package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Template;

import java.util.HashMap;
import java.util.List;

public interface HandheldScanCodeContract {
    interface IHandheldView extends IView {
        Template getTemplate();
        List<FormSub> getDataList();
        Menu getMenu();
        String getCode();
        AuthorityMenu getAuthorityMenu();
        HashMap<String, Object> getSubMap();
        /**
         * As on the detail screen, showSourceSuccess is overloaded for one map or a list of maps,
         * and showSourceFail is the single failure method for both forms.
         */
        void showSourceSuccess(HashMap<String, Object> source);
        void showSourceSuccess(List<HashMap<String, Object>> list);
        void showSourceFail();
        void showQrcCodeSuccess(String data);
        void showQrcCodeFail();
        void showSourceSampleSuccess(HashMap<String, Object> source);
        void showSource1Success(HashMap<String, Object> source);
        void closePage();
    }

    interface IHandheldPresenter {
        void btnInterface();
        void getSource();
        void getSource1();

        void getQrcCode();
        void getSourceSample();
    }
}
