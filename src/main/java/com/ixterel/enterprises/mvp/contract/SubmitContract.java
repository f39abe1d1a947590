package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Template;

import java.util.HashMap;

/**
 * Java, so that the view's nullable overrides meet the presenter's calls on platform types.
 */
public interface SubmitContract {

    interface ISubmitSubPresenter {
        void getTemplate();

        void saveData();

    }

    interface ISubmitView extends IView {
        HashMap<String, Object> getSubMap();

        Menu getMenu();

        HashMap<String, Object> getDataMap();

        void showTemplateSuccess(Template template);

        void showTemplateFail();

        void showSaveDataSuccess();
    }
}
