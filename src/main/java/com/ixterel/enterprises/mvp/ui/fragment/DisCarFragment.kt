/*
 * Lists Discharge records in a pull-to-refresh list whose data comes from DisCarPresenter. A
 * refresh, started automatically at setup or by the user, runs getDisCar, which passes a callback
 * to the presenter; that callback stops the spinner and fills the adapter. The fragment also acts
 * as the presenter's view, supplying a plate number and reacting to showDisCarFail. As a
 * StatusAction, its status screens draw into statusLayout.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.contract.DisCarContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Discharge
import com.ixterel.enterprises.mvp.presenter.DisCarPresenter
import com.ixterel.enterprises.mvp.ui.adapter.DisCarAdapter
import kotlinx.android.synthetic.main.fragments_dis_car.*

class DisCarFragment : BaseFragment<DisCarPresenter?>(), DisCarContract.IDisCarView, StatusAction {
    private lateinit var adapter: DisCarAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragments_dis_car
    }

    override fun createPresenter(): DisCarPresenter? {
        return DisCarPresenter()
    }

    override fun initViewAndData() {
        recyclerview.layoutManager = LinearLayoutManager(context)
        adapter = DisCarAdapter()
        recyclerview.adapter = adapter

        // Only pull-down refresh is offered, and each response replaces the whole list through
        // setList.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.autoRefresh()
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            getDisCar()
        }
    }

    private fun getDisCar() {
        mPresenter?.getDisCar(object : RequestCallback<BaseResult<List<Discharge>>>() {
            override fun success(t: BaseResult<List<Discharge>>?) {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh(100)
                }
                // Null or empty data shows the error status with a retry that requests again, yet
                // setList below still runs and empties the list.
                if (t?.data.isNullOrEmpty()) {
                    showError(R.string.loading_error) { getDisCar() }
                }

                adapter.setList(t?.data)
            }

            // A failed request only ends the refresh animation; no status screen is shown from
            // here.
            override fun fail(msg: String) {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh(100)
                }
            }
        })
    }

    override fun getPlateNumber(): String {
        return ""
    }

    override fun showDisCarFail() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        // Retry on the no-data screen does not request right away: it swaps to the error screen,
        // whose own retry calls getDisCar.
        showError(R.string.loading_no_data) {
            showError(R.string.loading_error) { getDisCar() }
        }
    }

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }
}
