/*
 * Shows the called entries of one queue in a paged, searchable list and lets the user call an
 * entry again from its row. initViewAndData reads the queue from the activity intent and loads
 * page 1, and the refresh, load-more and search paths all feed getData. getData shares pn and
 * keyword across those paths and fills the adapter. A call posts the entry's id and then reloads
 * page 1 without search text.
 */
package com.ixterel.enterprises.mvp.ui.fragment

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
import com.ixterel.enterprises.mvp.model.entity.RegisterInfo
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.ui.adapter.InCallAdapter
import kotlinx.android.synthetic.main.fragment_queue_list.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 已叫号页面
 */
class InCallFragment : BaseFragment1() , StatusAction{
    /**
     * Taken from the hosting activity's intent; its id filters the list and identifies the queue
     * when calling.
     */
    private  lateinit var queueInfo:QueueInfo
    override fun getLayoutId(): Int
        = R.layout.fragment_queue_list
    /**
     * Next page to request; it goes up by one after each successful load and is reset to 1 before
     * a fresh first page.
     */
    private var pn =1
    private var ps=10
    private lateinit var adapter : InCallAdapter
    /** The search text of the shown first page; load-more and the error retry send it again. */
    private var keyword: String? = null
    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    override fun initViewAndData() {
        // The activity must carry a "queueInfo" extra, otherwise the non-null assertion throws
        // here.
        queueInfo =   requireActivity().intent.getParcelableExtra("queueInfo")!!

        recyclerview.layoutManager=LinearLayoutManager(context)
        adapter=InCallAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
        recyclerview.adapter=adapter
        showLoading()
        getData(null)
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            // Passing null clears keyword, so a pull-to-refresh shows the unfiltered list.
            pn=1
            getData(null)
        }
        refreshLayout.setOnLoadMoreListener {
            // Load-more keeps the current pn and repeats the stored search text, so later pages
            // match the first.
            getData(keyword)
        }
        adapter.addChildClickViewIds(R.id.txt_call)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id==R.id.txt_call){
                call(adapter.data[position])
            }
        }

    }

    fun search(content:String?){
        pn=1
        getData(content)
    }

    /**
     * 获取数据
     */
    private fun getData(content:String?) {
        // The text is stored only for page 1, so load-more and retry calls that pass keyword back
        // cannot replace it.
        if (pn==1) keyword = content
        //构造查询条件
        val search=ArrayList<Search>()
        search.add(Search("queueOuterStatus","like","CALL"))
        search.add(Search("dischar_id","in",queueInfo.id))
        val vehicleOr =ArrayList<Search>()
        // Blank or null text adds no "or" group, so only the status and queue filters apply.
        if (!content.isNullOrEmpty()){
            vehicleOr.add(Search("regCode","like",content))
            vehicleOr.add(Search("define03","like",content))
            vehicleOr.add(Search("plateNumber","like",content))
            vehicleOr.add(Search("define02","like",content))
            vehicleOr.add(Search("define04","like",content))
            vehicleOr.add(Search("define05","like",content))
            search.add(Search("or",vehicleOr))
        }
        // The four lambdas run as the request body, on error, on start and at the end
        // respectively.
        rxLifeScope.launch({
            val body = RxBaseHttp.postJson("/api/registry/tr-registry/list/status3")
                .addHeader("login_type", "APP")
                .add("limit", Limit(pn,ps))
                .add("search",search)
                .toParser(object : BaseResponseParser<BaseList<RegisterInfo>>() {})
                .await()
            // Page 1 replaces the list, or shows the empty state and turns off load-more. Later
            // pages append to the list.
            if (pn==1){
                if (body==null || body.list.isNullOrEmpty()) {
                    showEmpty(R.string.loading_no_data)
                    refreshLayout.setEnableLoadMore(false)
                }else{
                    showComplete()
                    refreshLayout.setEnableLoadMore(true)
                    adapter.setList(body.list)
                }
            }else{
                adapter.addData(body!!.list!!)
            }
            if (body!=null){
                // A short page ends paging: with ps 10, a reply of 7 items sets no-more-data,
                // while 10 items keeps load-more open.
                if ((body.list?.size ?: 0) < ps){
                    refreshLayout.setNoMoreData(true)
                }else{
                    refreshLayout.setNoMoreData(false)
                }
            }else{
                refreshLayout.setNoMoreData(false)
            }
            //每次成功后页码递增
            pn++
        }, {
            ToastUtil.showShort(it.getMsg())
            showError(R.string.loading_error) {
                // The retry sends the search text again, so a failed page of a search stays
                // filtered.
                getData(keyword)
            }
        }, {
        }, {
            // Runs after both success and failure, so whichever indicator started the request
            // stops after 100 ms.
            if (refreshLayout.isRefreshing)
                refreshLayout.finishRefresh(100)
            if (refreshLayout.isLoading)
                refreshLayout.finishLoadMore(100)

        })


    }

    /**
     *叫号
     * @param registerInfo RegisterInfo
     */
    private fun call(registerInfo: RegisterInfo) {
        rxLifeScope.launch({
            // Sends the single chosen id inside an array, together with the queue id.
            RxBaseHttp.postJson("/api/registry/tr-registry/callByPuRegistryId3")
                .addHeader("login_type", "APP")
                .add("discharId",queueInfo.id)
                .add("flag",true)
                .add("ids",arrayOf(registerInfo.id))
                .toParser(object : BaseResponseParser<String>() {})
                .await()
            ToastUtil.showShort("叫号成功")
            // After a successful call the list reloads from page 1 without a search.
            pn=1
            getData(null)
        }, {
            ToastUtil.showShort(it.getMsg()  )
        }, {
            // Shown before the request starts and not cancelable; the last lambda hides it whether
            // the call succeeded or failed.
            showLoadingDialog(getStringXml(R.string.loading),false)
        }, {
            hideLoadingDialog()
        })
    }
}
