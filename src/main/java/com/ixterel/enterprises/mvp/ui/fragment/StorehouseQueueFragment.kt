/*
 * Shows a paged, pull-to-refresh list of warehouse queue entries fetched from the server and opens
 * a detail screen for a tapped entry. initViewAndData builds the adapter, shows the loading state
 * and requests the first page, and initClick relies on that adapter already existing. Refresh and
 * load-more both funnel into getData, which posts page pn of size ps, then replaces or appends
 * rows, updates the end-of-list flag and advances pn. Failures toast the message and show a
 * retryable error view.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment1
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.QueueInfo
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.ui.activity.QueueDetailActivity
import com.ixterel.enterprises.mvp.ui.adapter.ExternalQueueAdapter
import kotlinx.android.synthetic.main.fragment_queue_list.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class StorehouseQueueFragment : BaseFragment1(), StatusAction {
    private lateinit var adapter: ExternalQueueAdapter
    /**
     * 1-based number of the next page to request; advanced after each successful load and reset to
     * 1 on refresh.
     */
    private var pn = 1
    private var ps = 10
    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    override fun initViewAndData() {
        recyclerview.layoutManager = LinearLayoutManager(context)
        adapter = ExternalQueueAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.adapter = adapter
        showLoading()
        getData()
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            pn = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            getData()
        }
        adapter.addChildClickViewIds(R.id.transact)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.transact -> {
                    val intent = Intent(requireActivity(), QueueDetailActivity::class.java)
                    intent.putExtra("type","HOUSE")
                    // The tapped row's QueueInfo is passed whole, with type "HOUSE" matching the
                    // request's callType filter.
                    intent.putExtra("queueInfo",adapter.data[position])
                    startActivity(intent)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_queue_list
    }
    private fun getData() {
        rxLifeScope.launch({
            var post =
                RxBaseHttp.postJson("/api/flow/infs/door/warehouse")
                    .addHeader("login_type", "APP")
                    .add("limit", Limit(pn, ps))
                    .add("search", arrayOf(Search("callType","like","HOUSE")))
            var result = post.toParser(object : BaseResponseParser<BaseList<QueueInfo>>() {}).await()
            // Only the first page decides between content and the empty state; an empty first page
            // also disables load-more.
            if (pn == 1) {
                if (result != null && result.list != null && result.list!!.isNotEmpty()) {
                    showComplete()
                    refreshLayout.setEnableLoadMore(true)
                    adapter.setList(result.list)
                } else {
                    showEmpty(R.string.loading_no_data)
                    refreshLayout.setEnableLoadMore(false)
                }
            } else {
                adapter.addData(result!!.list!!)
            }
            // A page shorter than ps marks the end: with ps = 10, a page of 7 rows sets
            // no-more-data, while a full page of 10 keeps paging open.
            if (result != null && result.list?.size!! < ps) {
                refreshLayout.setNoMoreData(true)
            } else {
                refreshLayout.setNoMoreData(false)
            }
            pn++
        }, {
            ToastUtil.showShort(it.getMsg())
            // Retrying re-runs getData with pn unchanged, so the same page is requested again.
            showError(R.string.loading_error) {
                getData()
            }
        }, {

        }){
            // Runs after both success and failure, closing whichever spinner the gesture started,
            // after a 100 ms delay.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh(100)
            }
            if (refreshLayout.isLoading) {
                refreshLayout.finishLoadMore(100)
            }
        }
    }
}
