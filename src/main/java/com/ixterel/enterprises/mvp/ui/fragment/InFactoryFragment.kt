/*
 * Shows a paged, pull-to-refresh list of registrations for the queue passed in the activity
 * intent, filtered with queueOuterStatus like "IN", and lets the user send a call again for one
 * row. initViewAndData reads the intent, wires the adapter and loads page one. Refresh, load-more,
 * search, retry and the post-recall reload all go through getData, which builds the filter, posts
 * it, and either replaces or appends the adapter data. The page counter pn and the keyword field
 * are shared state: getData stores keyword only on page one and advances pn only after a
 * successful response.
 */
package com.ixterel.enterprises.mvp.ui.fragment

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
import com.ixterel.enterprises.common.parser.BaseMsgResponseParser
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.CallRule
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.QueueInfo
import com.ixterel.enterprises.mvp.model.entity.RegisterInfo
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.ui.adapter.InFactoryAdapter
import com.ixterel.enterprises.mvp.ui.dialog.SelCallRuleDialog
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class InFactoryFragment : BaseFragment1(), StatusAction  {
    override fun getStatusLayout(): BaseStatusLayout {
        return requireView().findViewById(R.id.statusLayout)
    }

    /**
     * Created in initViewAndData; initClick reads it, so it relies on initViewAndData having run
     * first, or the lateinit access throws.
     */
    lateinit var adapter:InFactoryAdapter
    private lateinit var queueInfo: QueueInfo
    /**
     * Optional intent extra; it is only handed on to SelCallRuleDialog.
     */
    private var type:String? = null
    /**
     * Next page to request, starting at 1. Refresh, search and a successful recall reset it to 1,
     * and getData adds one after each successful load.
     */
    var pn:Int = 1
    private var ps:Int = 10
    /** The search text of the shown first page; load-more and the error retry send it again. */
    private var keyword: String? = null

    override fun initViewAndData() {
        type = requireActivity().intent.getStringExtra("type")
        // The !! makes a missing "queueInfo" extra throw here, so the hosting activity must always
        // supply it.
        queueInfo = requireActivity().intent.getParcelableExtra("queueInfo")!!
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        adapter = InFactoryAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        showLoading()
        getData(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_queue_list
    }

    override fun initClick() {
        // Refresh passes null, so the page-one branch in getData also clears any stored search
        // text.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pn = 1
            getData(null)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Load-more sends the search text of the first page, so later pages keep its filter.
            getData(keyword)
        }
        adapter.addChildClickViewIds(R.id.btnRecallOrder)
        adapter.setOnItemChildClickListener { _, view, position ->
            when(view.id){
                R.id.btnRecallOrder ->run {  // 再次呼叫
                    val dialog =SelCallRuleDialog(requireActivity(),type).apply {
                        this.setOnListener(object : SelCallRuleDialog.OnListener{
                            override fun onSelected(callRule: CallRule) {
                                //执行下发
                                rxLifeScope.launch(
                                    {
                                        val msg: String =
                                            RxBaseHttp.postJson("/api/registry/tr-registry/byPuRegistryIdupdataAddr2")
                                                .addHeader("login_type", "APP")
                                                .add("disid",callRule.id)
                                                .add("ids", arrayOf(adapter.data[position].id))
                                                .toParser(object : BaseMsgResponseParser<String>() {})
                                                .await()
                                        ToastUtil.showLong(msg)
                                        // After a successful call, reload from page one without
                                        // search text, so the list shows the server's updated
                                        // state.
                                        pn = 1
                                        getData(null)
                                    },
                                    {
                                        ToastUtil.showShort(getMsg(it))
                                    },
                                    {
                                        // This runs before the request, and the finally block
                                        // hides the dialog on both success and failure.
                                        showLoadingDialog(getStringXml(R.string.loading), false)
                                    },
                                    {
                                        hideLoadingDialog()
                                    }
                                )
                            }
                        })
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Public entry point for a new search; it restarts at page one, so the text becomes the stored
     * keyword.
     */
    fun search(content: String?) {
        pn = 1
        getData(content)
    }

    fun getData(content:String?){
        // Only a first-page request replaces the stored text; later pages keep filtering by what
        // page one used.
        if (pn == 1) keyword = content
        val searchParentList = ArrayList<Search>()
        searchParentList.add(Search("queueOuterStatus","like","IN"))
        searchParentList.add(Search("dischar_id","in",queueInfo.id))
        val orSearchList = ArrayList<Search>()
        // The OR group is added only for non-empty text; null or "" sends just the two base
        // filters.
        if (!content.isNullOrEmpty()){
            orSearchList.add(Search("regCode","like",content))
            orSearchList.add(Search("define03","like",content))
            orSearchList.add(Search("plateNumber","like",content))
            orSearchList.add(Search("define02","like",content))
            orSearchList.add(Search("define04","like",content))
            orSearchList.add(Search("define05","like",content))
            searchParentList.add(Search("or",orSearchList))
        }
        rxLifeScope.launch(
            {
                val list: BaseList<RegisterInfo>? =
                    RxBaseHttp.postJson("/api/registry/tr-registry/list/status3")
                        .addHeader("login_type", "APP")
                        .add("limit", Limit(pn, ps))
                        .add("search", searchParentList)
                        .toParser(object : BaseResponseParser<BaseList<RegisterInfo>>() {})
                        .await()
                // Page one replaces the list or shows the empty state and disables load-more;
                // later pages append.
                if (pn == 1) {
                    if (list != null) {
                        if (list.list.isNullOrEmpty()) {
                            showEmpty(R.string.loading_no_data)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                        } else {
                            showComplete()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                            adapter.setList(list.list!!)
                        }
                    } else {
                        showEmpty(R.string.loading_no_data)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                    }
                } else {
                    // Later pages only append. The empty and status-layout handling above applies
                    // to page one alone.
                    adapter.addData(list!!.list!!)
                }
                // A short page ends paging. With ps = 10, a page of 7 rows sets no-more-data. A
                // full page of 10 leaves load-more on, even if the next page comes back empty.
                if (list!=null && (list.list?.size ?: 0) < ps ) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                }
                // pn only advances on success, so a failed request leaves it on the same page for
                // the retry.
                pn += 1
            },
            {
                // Any failure in the request block lands here. The toast shows its message, and
                // the error layout offers a retry.
                ToastUtil.showShort(getMsg(it))
                showError(R.string.loading_error){
                    // Retry reloads at the current pn with the same search text.
                    getData(keyword)
                }
            },
            {
            },
            {
                // Whichever gesture started the load, only that one is ended, 100 ms after the
                // request finishes or fails.
                if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
                }
                if(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading){
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(100)
                }
            }
        )
    }
}
