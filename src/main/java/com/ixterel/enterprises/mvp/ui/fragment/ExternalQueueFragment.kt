/*
 * Shows a paged list of queue entries whose callType is like "OUTER", fetched by a JSON POST and
 * rendered through ExternalQueueAdapter. initViewAndData builds the list and starts the first
 * load. initClick wires pull-to-refresh, load-more and the per-row call button. getData is the
 * only fetch path: the shared page counter pn decides whether a response replaces or extends the
 * list, and pn then advances. Failures show an error state whose retry calls getData again.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment1
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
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

class ExternalQueueFragment : BaseFragment1() ,StatusAction{
    override fun getStatusLayout(): BaseStatusLayout = requireView().findViewById(R.id.statusLayout)
    /**
     * Next page to request, starting at 1; refresh resets it and each successful getData
     * increments it.
     */
    private var pn=1
    /**
     * Page size sent in Limit, and also the threshold for detecting the last page.
     */
    private var ps=10
    private lateinit var adapter: ExternalQueueAdapter
    override fun getLayoutId(): Int = R.layout.fragment_queue_list

    override fun initViewAndData() {
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager=LinearLayoutManager(context)
        adapter = ExternalQueueAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter= adapter
        showLoading()
        getData()
    }

    override fun initClick() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting pn makes the next response replace the list instead of appending to it.
            pn=1
            getData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getData()
        }
        // The adapter is lateinit, so this needs initViewAndData to have created it first.
        adapter.addChildClickViewIds(R.id.btn_call)
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.btn_call->{
                   var intent=Intent(requireActivity(),QueueDetailActivity::class.java)
                    intent.putExtra("type","OUTER")
                    // Hands the tapped row's QueueInfo, tagged "OUTER", to the detail screen.
                    intent.putExtra("queueInfo",adapter.data[position])
                    startActivity(intent)
                }
            }
        }

    }

    private fun getData() {
        rxLifeScope.launch({
            val result = RxBaseHttp.postJson("/api/flow/infs/door/warehouse")
                .addHeader("login_type", "APP")
                .add("limit", Limit(pn,ps))
                .add("search", arrayOf(Search("callType","like","OUTER")))
                .toParser(object : BaseResponseParser<BaseList<QueueInfo>>() {})
                .await()
            // On the first page, a null or empty result shows the empty state and disables
            // load-more; otherwise the list is replaced and load-more is re-enabled.
            if (pn==1){
                if (result==null || result.list.isNullOrEmpty()){
                    showEmpty(R.string.loading_no_data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                }else{
                    showComplete()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    adapter.setList(result.list)
                }
            }else{
                adapter.addData(result.list!!)
            }
            if (result==null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
            }else{
                // A page shorter than ps marks the end. With ps=10, a 7-item page sets noMoreData;
                // a full 10-item page leaves load-more open, even if the next page is empty.
                if ((result.list?.size ?: 0)<ps){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }else{
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                }
            }
            // pn advances only after a successful response, so after an error the retry requests
            // the same page again.
            pn+=1

        },{
            ToastUtil.showShort(it.msg)
            showError(R.string.loading_error, View.OnClickListener {
                getData()
            })
        },{

        }, {
            // Runs after success or error alike, closing whichever refresh or load-more indicator
            // is active after 100 ms.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
            }
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(100)
            }
        })
    }


}
