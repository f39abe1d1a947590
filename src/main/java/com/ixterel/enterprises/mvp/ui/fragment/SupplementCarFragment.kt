/*
 * Shows a pull-to-refresh list of Discharge records fetched through the presenter, and opens a
 * detail screen when a row's card is tapped. initViewAndData builds the adapter and starts an
 * automatic refresh, and the refresh listener set in initClick calls getSupplementCar. That
 * callback stops the refresh header, picks the error or content state, and replaces the adapter's
 * rows. initClick reads the lateinit adapter, so it must run after initViewAndData.
 * showSupplementCar is a separate, presenter-driven path that shows a no-data state.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.mvp.contract.SupplementCarContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Discharge
import com.ixterel.enterprises.mvp.presenter.SupplementCarPresenter
import com.ixterel.enterprises.mvp.ui.activity.SupplementDetailActivity
import com.ixterel.enterprises.mvp.ui.adapter.SupplementCarAdapter
import kotlinx.android.synthetic.main.fragments_supplement_car.*

class SupplementCarFragment : BaseFragment<SupplementCarPresenter>(),
    SupplementCarContract.ISupplementCarView, StatusAction {

    private lateinit var adapter: SupplementCarAdapter

    override fun getLayoutId(): Int = R.layout.fragments_supplement_car

    override fun initViewAndData() {
        recyclerview.layoutManager = LinearLayoutManager(context)
        adapter = SupplementCarAdapter()
        recyclerview.adapter = adapter
        // Only pull-to-refresh drives loading, so rows are never appended in pages.
        refreshLayout.setEnableLoadMore(false)
        // The automatic refresh fires the refresh listener, which is what triggers the first
        // fetch.
        refreshLayout.autoRefresh()
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            getSupplementCar()
        }
        adapter.addChildClickViewIds(R.id.cv_supplementcar)
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.cv_supplementcar -> {
                    val intent = Intent(context, SupplementDetailActivity::class.java)
                    // The tapped row's Discharge travels as the extra "data", so Discharge must be
                    // Parcelable or Serializable for this overload to compile.
                    intent.putExtra("data", adapter.data[position])
                    startActivity(intent)
                }
            }
        }
    }

    override fun getPlateNumber(): String {
        return ""
    }

    private fun getSupplementCar() {
        mPresenter?.getSupplementCar(object : RequestCallback<BaseResult<MutableList<Discharge>>>(){
            override fun success(t: BaseResult<MutableList<Discharge>>?) {
                // The argument delays closing the refresh header by 100 ms.
                if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(100)
                // Null or empty data shows the error state with a retry, but setList still runs,
                // so the old rows are replaced by an empty list. Rows hide the status layout, so an
                // earlier error or no-data state gives way to them.
                if (t?.data.isNullOrEmpty()) {
                    showError(R.string.loading_error) { getSupplementCar() }
                } else {
                    showComplete()
                }
                adapter.setList(t?.data)
            }

            override fun fail(msg: String) {
                // On failure only the header stops, and the current rows and status layout stay as
                // they were.
                if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(100)
            }

        })
    }

    override fun createPresenter(): SupplementCarPresenter = SupplementCarPresenter()

    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    override fun showSupplementCar() {
        if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(100)
        if (refreshLayout.isLoading) refreshLayout.finishLoadMore(100)
        // Retrying from the no-data state only switches to the error state, and that state's retry
        // refetches, so two taps are needed before a reload.
        showError(R.string.loading_no_data) { showError(R.string.loading_error) { getSupplementCar() } }
    }

}
