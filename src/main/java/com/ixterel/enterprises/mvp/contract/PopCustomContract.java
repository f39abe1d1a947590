package com.ixterel.enterprises.mvp.contract;

import com.ixterel.enterprises.common.base.IView;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;

import java.util.List;

/**
 * Java, so that the presenter can read the view's getters as properties (view.ids).
 */
public interface PopCustomContract {
    interface IPopCustomView extends IView {
        /**
         * Ids, data list and menu are read from the view when saving.
         */
        List<String> getIds();

        List<FormSub> getDataList();

        Menu getMenu();

        /**
         * Success carries no payload.
         */
        void showSaveSuccess();
    }

    interface IPopCustomPresenter {

        void saveData();

    }
}
