/*
 * Declares a handheld detail screen's view and presenter. The view exposes its template, page
 * template, menu, field and participant lists, data map, main-table map, sub-table maps and a
 * weight string, and receives results through its show methods. Most presenter methods take no
 * arguments, while checkData, btnInterface and btnInterfaces are handed a prepared Observable.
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

public interface HandheldDetailContract {
    interface IHandheldDetailView extends IView {
        Template getTemplate();
        void showTemplateSuccess(Template template);
        void showTemplateFail();
        Menu getMenu();
        List<FormSub> getDataList();
        List<Access> getParticipateList();
        HashMap<String, Object> getDataMap();
        void showParticipateSuccess(List<Access> participateList);
        void showParticipateFail();
        Template getOnPageTemplate();
        HashMap<String, Object> getMainTabMap();
        List<HashMap<String, Object>> getSubTabMapList();

        /**
         * showSourceSuccess is overloaded to take either one map or a list of maps, so a source
         * load can deliver one record or several.
         */
        void showSourceSuccess(HashMap<String, Object> source);
        void showSourceSuccess(List<HashMap<String, Object>> list);
        void showSourceFail();
        void showTisDialogSuccess(String msg);
        /**
         * showCheckDataSuccess takes a barcode string, the same type that checkData receives
         * together with its request.
         */
        void showCheckDataSuccess(String barcodeStr);
        void showHandheldBtnInterfaceSuccess();
        void closePage();
        String getWeigh();
    }

    interface IHandheldDetailPresenter {
        void getTemplate();
        void getParticipate();
        void checkData(String barcodeStr, Observable<BaseResult<HashMap<String, Object>>> post);
        void saveData();
        void saveDatas();
        void getSource();
        void handheldBtnInterface(int parentPosition, String subBut);
        void handheldBtnSampleInterface(String cardStr, Menu menu);
        void btnInterface(Observable<BaseResult<HashMap<String, Object>>> post);
        /**
         * btnInterfaces is the only method here that takes a RequestCallback along with the
         * request, and the callback is typed to the same BaseResult of HashMap as the Observable.
         */
        void btnInterfaces(Observable<BaseResult<HashMap<String, Object>>> post, RequestCallback<BaseResult<HashMap<String, Object>>> callback);
    }
}
