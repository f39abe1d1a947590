/*
 * Shows a paged list of queued registrations for one discharge point, taken from the host
 * activity's intent, and lets the user re-match or call each entry. getData builds a search
 * filter, posts it with page number pn, then either replaces the list (page one, or the empty
 * state) or appends to it, and advances pn. Pull-to-refresh, search and a successful re-match or
 * call reset pn to 1 before reloading, while load-more and the error retry resend the stored
 * keyword. initViewAndData must run before initClick or getData, since adapter and queueInfo are
 * lateinit.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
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
import com.ixterel.enterprises.mvp.model.entity.RegisterInfo
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.ui.adapter.InQueueAdapter
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class InQueueFragment : BaseFragment1(), StatusAction {
    private lateinit var queueInfo: QueueInfo
    /**
     * Next page to request, starting at 1; it only advances after a successful load, so a failed
     * page is requested again with the same number.
     */
    var pn = 1
    /**
     * Page size; a page returning fewer rows than this is treated as the last one.
     */
    private val ps = 10
    private lateinit var adapter: InQueueAdapter
    /** The search text of the shown first page; load-more and the error retry send it again. */
    private var keyword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_queue_list
    }
    override fun getStatusLayout(): BaseStatusLayout {
        return requireView().findViewById<BaseStatusLayout>(R.id.statusLayout)
    }

    override fun initViewAndData() {
        // The !! throws if the activity has no "queueInfo" extra; its id filters the list and is
        // sent as discharId when calling.
        queueInfo = requireActivity().intent.getParcelableExtra<QueueInfo?>("queueInfo")!!

        requireView().findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(LinearLayoutManager(context))
        adapter = InQueueAdapter()

        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).setAdapter(adapter)

        showLoading()
        getData(null)
    }

    override fun initClick() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
            pn = 1
            getData(null)
        }
        // Passing keyword keeps later pages on the same filter as the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { refreshLayout ->
            getData(keyword)
        }

        // The child click listener only fires for views whose ids are registered here.
        adapter.addChildClickViewIds(R.id.againCallButton, R.id.startCallButton)
        adapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            when (view.getId()) {
                // The lambda parameter adapter shadows the field, so this.adapter is used to reach
                // the fragment's list data.
                R.id.againCallButton -> reappear(this.adapter.data[position])
                R.id.startCallButton -> call(this.adapter.data[position])
            }
        })
    }

    /**
     * Resetting pn makes getData store content as the new keyword and replace the list.
     */
    fun search(content: String) {
        pn = 1
        getData(content)
    }

    /**
     * Asks the server to match this registration again by id in the path, then reloads the first
     * page without a keyword; the last two lambdas show and hide the loading dialog around the
     * request.
     */
    private fun reappear(registerInfo: RegisterInfo) {
        rxLifeScope.launch({
            RxBaseHttp.get("/api/registry/tr-registry/againMatch2/" + registerInfo.id)
                .addHeader("login_type", "APP")
                .toParser(object : BaseResponseParser<String>() {})
                .await()

            ToastUtil.showShort("调整成功")
            pn = 1
            getData(null)
        }, {
            ToastUtil.showShort(it.msg)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**
     * Calls this registration at the current discharge point by sending its id as a one-element
     * ids array, then reloads the first page.
     */
    private fun call(registerInfo: RegisterInfo) {
        rxLifeScope.launch({
            RxBaseHttp.postJson("/api/registry/tr-registry/callByPuRegistryId3")
                .addHeader("login_type", "APP")
                .add("discharId", queueInfo.id)
                .add("ids", arrayOf<String?>(registerInfo.id))
                .toParser(object : BaseResponseParser<String>() {})
                .await()

            ToastUtil.showShort("叫号成功")
            pn = 1
            getData(null)
        }, {
            ToastUtil.showShort(it.msg)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    fun getData(content: String?) {
        // Only a first-page load changes keyword; e.g. search("AB") stores "AB", and a following
        // load-more calls getData("AB") for page 2.
        if (pn == 1) keyword = content
        val searchParentList = ArrayList<Search?>()
        searchParentList.add(Search("queueOuterStatus", "like", "QUEUE"))
        searchParentList.add(Search("dischar_id", "in", queueInfo.id))

        // Optional keyword, matched against any of these fields
        val orList = ArrayList<Search>()
        // A null or empty keyword adds no or-group, so every queued entry for this discharge point
        // is listed.
        if (content != null && !content.isEmpty()) {
            orList.add(Search("regCode", "like", content))
            orList.add(Search("define03", "like", content))
            orList.add(Search("plateNumber", "like", content))
            orList.add(Search("define02", "like", content))
            orList.add(Search("define04", "like", content))
            orList.add(Search("define05", "like", content))

            searchParentList.add(Search("or", orList))
        }
        rxLifeScope.launch({
            val result = RxBaseHttp.postJson("/api/registry/tr-registry/list/status3")
                .addHeader("login_type", "APP")
                .add("limit", Limit(pn, ps))
                .add("search", searchParentList)
                .toParser(object : BaseResponseParser<BaseList<RegisterInfo>>() {})
                .await()


            // Example: 10 rows on page one show the list and enable load-more; 10 is not below ps,
            // so noMoreData stays false, and pn becomes 2.
            if (pn == 1) {
                if (result != null && result.list!=null && result.list!!.isNotEmpty()) {
                    showComplete()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    adapter.setList(result.list)
                } else {
                    showEmpty(R.string.loading_no_data)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                }
            } else {
                // Later pages append to the rows already shown.
                adapter.addData(result.list!!)
            }

            // A null list counts as size 0, so it also marks the end; 4 rows with ps 10 likewise
            // set noMoreData.
            if (result != null && (result.list?.size ?: 0) < ps) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
            }

            pn++
        }, {
            ToastUtil.showShort(it.msg)
            // The retry sends the stored keyword with the unchanged pn, so it repeats exactly the
            // page that failed.
            showError(R.string.loading_error, {
                v: View? -> getData(keyword)
            })
        }, {

        }, {
            // Runs after success or failure and stops whichever indicator is active, with a 100 ms
            // delay.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
            }
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(100)
            }
        })
    }
}
