/*
 * Binds the centralized monitor view to the base presenter and adds no requests or behaviour of
 * its own.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.mvp.contract.CentralizedMonitorContract

class CentralizedMonitorPresenter : BasePresenter<CentralizedMonitorContract.ICentralizedMonitorView>(),
    CentralizedMonitorContract.ICentralizedMonitorPresenter
