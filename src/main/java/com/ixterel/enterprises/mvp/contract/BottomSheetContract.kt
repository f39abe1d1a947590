package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template

interface BottomSheetContract {
    /**
     * Each presenter request has a matching pair of Success/Fail callbacks here; the Success
     * callbacks receive the loaded data directly.
     */
    interface IBottomSheetView : IView {
        fun getTemplate(): Template
        fun showTemplateSuccess(template: Template)
        fun showTemplateFail()
        fun getFilterText(): String
        fun getFormSub(): FormSub
        fun getFilterTemplate(): Template
        fun showFilterTemplateSuccess(filterTemplate: Template)
        fun showFilterTemplateFail()
        /**
         * getPs and getPn are plain Ints read from the view for each request, so the view owns
         * their current values.
         */
        fun getPs(): Int
        fun getPn(): Int
        fun getDataList(): MutableList<FormSub>
        fun getSearchList(): MutableList<Search>
        fun getMainTableList(): MutableList<FormSub>
        fun getChildTableList(): MutableList<FormSub>
        fun getParticipateList(): MutableList<Access>
        fun showGinsengSuccess(ginsengList: MutableList<Access>)
        fun showGinsengFail()
        fun showSourceSuccess(source: Source)
        fun showSourceFail()
        fun showParticipateSuccess(participateList: MutableList<Access>)
        fun showParticipateFail()
    }

    /**
     * Five independent requests; none takes arguments, so all inputs come from the view getters.
     */
    interface IBottomSheetPresenter {
        fun getTemplate()
        fun getFilterTemplate()
        fun getGinseng()
        fun getParticipate()
        fun getSource()
    }
}
