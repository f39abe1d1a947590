/*
 * Binds the intelligent-decision view to the shared base presenter and declares no requests or
 * behaviour of its own.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.mvp.contract.IntelligentDecisionContract

class IntelligentDecisionPresenter : BasePresenter<IntelligentDecisionContract.IIntelligentDecisionView>(),
        IntelligentDecisionContract.IIntelligentDecisionPresenter {


}
