/*
 * Fetches a monitor list through the presenter and shows it in a RecyclerView inside a
 * pull-to-refresh layout, with load-more turned off. A null or empty result, or the view's failure
 * callback, switches the status layout to a no-data error whose retry shows loading and fetches
 * again. Tapping a monitor card opens CentralizedMonitorActivity with that monitor's id. initClick
 * uses the adapter created in initViewAndData, so it has to run after it.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.MonitorListContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Monitor
import com.ixterel.enterprises.mvp.model.entity.MonitorList
import com.ixterel.enterprises.mvp.presenter.MonitorListPresenter
import com.ixterel.enterprises.mvp.ui.adapter.MonitorAdapter

class MonitorListActivity : BaseActivity<MonitorListPresenter>(), MonitorListContract.IMonitorListView, StatusAction {
    override fun getLayoutId(): Int {
        return R.layout.activity_monitor_list
    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun createPresenter(): MonitorListPresenter {
        return MonitorListPresenter()
    }

    /**
     * Status layout that StatusAction's showError, showLoading and showComplete act on.
     */
    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById<StatusLayoutAct>(R.id.statusLayout)
    }

    private lateinit var adapter: MonitorAdapter

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("监控列表")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
                .setOnClickListener { finish() }

        getMonitorList()
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mActivity)
        adapter = MonitorAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    private fun getMonitorList() {
        mPresenter?.let {
            // Each answer first ends a running refresh after a 100 ms delay. On success the list
            // is always handed to the adapter, and the status layout shows either the content or
            // the retry error.
            it.getMonitorList(object : RequestCallback<BaseResult<MonitorList>>() {
                override fun success(result: BaseResult<MonitorList>?) {

                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing()) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
                    }
                    var list = result?.data?.datas
                    if (list==null || list.isEmpty()) {
                        showError(R.string.loading_no_data) { view ->
                            showLoading()
                            getMonitorList()
                        }
                    } else {
                        showComplete()
                    }
                    adapter.setList(list)
                }

                // A failure here only stops the refresh spinner; the status layout keeps its
                // current state.
                override fun fail(errorMsg: String) {
                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing()) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
                    }
                }

            })
        }
    }

    override fun initClick() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getMonitorList()
        }
        // Only cv_monitor is registered for child clicks. The item at the clicked position is read
        // as a Monitor, and its id is sent as the extra "id".
        adapter.addChildClickViewIds(R.id.cv_monitor)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.cv_monitor) {
                startActivity(Intent(mActivity, CentralizedMonitorActivity::class.java).putExtra("id",(adapter.data[position] as Monitor).id))
            }
        }
    }

    /**
     * Contract failure callback: ends any running refresh or load-more, then shows the no-data
     * error with the same retry as an empty result.
     */
    override fun showMonitorListFail() {
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
        }
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(100)
        }
        showError(R.string.loading_no_data) { view ->
            showLoading()
            getMonitorList()
        }
    }

}
