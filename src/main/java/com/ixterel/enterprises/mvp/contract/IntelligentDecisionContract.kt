/*
 * Declares empty view and presenter interfaces, so the view carries only what IView declares.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView

interface IntelligentDecisionContract {
    interface IIntelligentDecisionView: IView{

    }


    interface IIntelligentDecisionPresenter{

    }
}
