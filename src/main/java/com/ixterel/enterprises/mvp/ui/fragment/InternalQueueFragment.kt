/*
 * Shows a paged list of queue entries whose callType matches INNER, fetched by a JSON POST and
 * parsed through QueueListParser into the adapter. initViewAndData sets up the list and loads the
 * first page, and initClick wires pull-to-refresh, which resets pn to 1, and load-more, which
 * reuses the current pn. getData is the only fetch path: on pn == 1 it replaces the list or shows
 * the empty state, on later pages it appends, and after each successful response it advances pn. A
 * failed request shows a retry view that calls getData again.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment1
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.msg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.QueueInfo
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.ui.activity.QueueDetailActivity
import com.ixterel.enterprises.mvp.ui.adapter.ExternalQueueAdapter
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class InternalQueueFragment : BaseFragment1(), StatusAction {

    private lateinit var adapter: ExternalQueueAdapter
    /**
     * Next page number to request, starting at 1; load-more relies on getData having already
     * advanced it.
     */
    private var pn = 1
    /**
     * Page size sent in Limit, and also the threshold that decides when the last page has been
     * reached.
     */
    private var ps = 10
    override fun getStatusLayout(): BaseStatusLayout = requireView().findViewById(R.id.statusLayout)
    override fun getLayoutId(): Int = R.layout.fragment_queue_list
    override fun initViewAndData() {

        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)

        adapter = ExternalQueueAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        showLoading()
        getData()
    }

    override fun initClick() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting pn makes getData take the replace-list branch instead of appending.
            pn = 1
            getData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getData()
        }
        // The click listener below only receives taps on views that are registered here.
        adapter.addChildClickViewIds(R.id.llModule)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.llModule) {
                val intent = Intent(requireActivity(), QueueDetailActivity::class.java)
                intent.putExtra("type", "INNER")
                // The tapped entry is placed in the Intent as an extra, alongside the INNER type.
                intent.putExtra("queueInfo", adapter.data[position])
                startActivity(intent)
            }
        }
    }

    private fun getData() {
        rxLifeScope.launch({
            val response: BaseList<QueueInfo>? = RxBaseHttp.postJson("/api/flow/infs/door/warehouse")
                .addHeader("login_type", "APP")
                .add("limit", Limit(pn, ps))
                .add("search", arrayOf(Search("callType", "like", "INNER"))).toParser(QueueListParser()).await()
            // First page: a null or empty list shows the empty state and disables load-more;
            // otherwise the list replaces the adapter's data.
            if (pn == 1) {
                val queueList = response?.list
                if (queueList.isNullOrEmpty()){
                    showEmpty(R.string.loading_no_data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                }else{
                    showComplete()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    adapter.setList(queueList)
                }

            } else {
                // Later pages are appended, and both !! operators expect a non-null response and
                // list here.
                adapter.addData(response!!.list!!)

            }
            // a page shorter than the page size means there is nothing more to load
            if (response != null) {
                // With ps = 10, a page of 7 items sets no-more-data, while a page of 10 items
                // leaves load-more available.
                if (response.list?.size!! < ps) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
            }
            // pn advances after every successful response, including an empty first page.
            pn += 1
        }, {
            ToastUtil.showShort(it.msg)
            // Retry calls getData with pn unchanged, so the same page is requested again.
            showError(R.string.loading_error){
                getData()
            }
        }, {
        }, {
            // This block runs when the request ends, whether it succeeded or failed. It stops
            // whichever refresh or load-more animation is active, after a 100 ms delay.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
            }
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(100)
            }
        })
    }
}
