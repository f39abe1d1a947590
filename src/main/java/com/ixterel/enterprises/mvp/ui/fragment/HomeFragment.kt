/*
 * Builds a home screen with two sections, pending items and warnings, below a banner header, all
 * shown through HomeAdapter. initViewAndData sets up the views, shows both sections empty, then
 * calls getData; pull-to-refresh calls getData again. getData asks the presenter for the authority
 * menu and, at the same time, fetches both lists. It then tags each node with a type and a display
 * name and replaces the adapter data. The menu arrives through showAuthorityMenuSuccess and is
 * kept for the click handler, which looks up an audit list in it and opens QueryListActivity.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.msg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.WorkbenchContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.Home
import com.ixterel.enterprises.mvp.model.entity.HomeNodes
import com.ixterel.enterprises.mvp.presenter.WorkbenchPresenter
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.adapter.HomeAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.wrapper.param.RxHttp
import rxhttp.async
import rxhttp.toParser
import kotlin.LazyThreadSafetyMode

/**
 * 首页
 *
 */
class HomeFragment : BaseFragment<WorkbenchPresenter>(), WorkbenchContract.IWorkbenchView {
    /**
     * NONE skips locking, so the adapter should only be touched from one thread.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { HomeAdapter() }
    /**
     * Replaced as a whole by showAuthorityMenuSuccess. Until the menu arrives it stays empty, so a
     * tap falls through to the toast.
     */
    private var authorityMenuList = mutableListOf<AuthorityMenu>()
    /**
     * Handed out unchanged by getAddList. Nothing in this class adds to it.
     */
    private val  addIdsList = mutableListOf<String>()

    /**
     * Handed out unchanged by getRemoveList. Nothing in this class adds to it.
     */
    private val  removeIdsList = mutableListOf<String>()

    override fun initViewAndData() {
        // Sizes the spacer to the status bar height. The !! calls throw if the fragment view does
        // not exist yet, so this must run after inflation.
        view?.findViewById<FrameLayout>(R.id.fl_status_bar)!!.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                QMUIStatusBarHelper.getStatusbarHeight(activity)
            )
        view?.findViewById<QMUITopBar>(R.id.top_bar)!!.run { setTitle("首页") }
        view?.findViewById<RecyclerView>(R.id.recyclerview)!!.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.recyclerview)!!.layoutManager = LinearLayoutManager(context)
        // The header is added before any data, so the banner sits above both sections.
        addHeaderView()
        // With no arguments both sections get null nodes, so only the two titles show until
        // getData finishes.
        adapter.setList(setDataList())
        // Only pull-to-refresh is used here; there is no paging.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
        getData()
    }

    override fun initClick() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
           getData()
        }
        // The listener below switches on the clicked view's id, so ll_agency_root must be
        // registered here for those taps to reach it.
        adapter.addChildClickViewIds(R.id.ll_agency_root)
        adapter.setOnItemClickListener { _, view, position ->
            when (view.id) {
                R.id.ll_agency_root -> {
                   // Opens the first entry under "审核管理" whose title equals this node's busiName
                   // plus "审核列表", so busiName must match the menu wording; any null children list
                   // throws here. Without such an entry a toast asks to check the template.
                   val entity = adapter.data[position] as HomeNodes
                 for (i in authorityMenuList.indices) {
                      if(authorityMenuList[i].title == "审核管理"){
                          for (j in authorityMenuList[i].children!!.indices) {
                              for (k in authorityMenuList[i].children!![j].children!!.indices){
                                  if(authorityMenuList[i].children!![j].children!![k].title == entity.busiName+"审核列表"){
                                      val  intent = Intent(requireActivity(),QueryListActivity::class.java)
                                      intent.putExtra("data", authorityMenuList[i].children!![j].children!![k])
                                      intent.putExtra("code", entity.code)
                                      startActivity(intent)
                                      return@setOnItemClickListener
                                  }
                              }
                          }
                      }
                 }
                 ToastUtil.showShort("请检查权限模板！")
                }

            }
        }
    }

    /**
     * 获取列表数据
     */
    private fun getData(){
        // The menu request runs on its own, apart from the coroutine below, and may finish before
        // or after it.
        mPresenter?.getAuthorityMenu()
        rxLifeScope.launch(
            {
                // Both requests start before either is awaited, so they run in parallel. A failure
                // in either one goes to the error block, and the list is then left as it was.
                val agency = getAgency(this)
                val warning = getWarning(this)
                val listAgency = agency.await()
                val listWarning = warning.await()
                for (i in listAgency.indices) {
                    // 1003 marks pending nodes and 1004 marks warning nodes; the same list can
                    // then hold both kinds.
                    listAgency[i].type = 1003
                    setBusiName(listAgency[i])
                }
                for (i in listWarning.indices) {
                    listWarning[i].type = 1004
                    setBusiName(listWarning[i])
                }
                adapter.setList(setDataList(listAgency, listWarning))
            }, {
                // Shows the failure's message text as a short toast.
                ToastUtil.showShort(it.msg)
            }, {}, {
                // This last block runs on success and on failure alike. It ends the refresh
                // animation after a 100 ms delay.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(100)
            }
        )
    }

    /**
     * Example: with 5 pending nodes, the first 3 are kept and morelist is true. With 2 nodes, both
     * are kept and morelist is false. A null list gives a section with a title and no nodes.
     */
    private fun setDataList(
        listAgency: MutableList<HomeNodes>? = null,
        listWarning: MutableList<HomeNodes>? = null
    ):MutableList<Home>{
        val titleAgency = Home().apply {
            title = "待办"
            if(listAgency!=null&&listAgency.size>=3){
                // subList is a view over listAgency, not a copy.
                homeNodes = listAgency.subList(0, 3)
                morelist = true
                adapter.addChildClickViewIds(R.id.ll_agenry_roots)
            }else{
                homeNodes = listAgency
                morelist = false
            }

        }
        // Warnings are also cut to 3 when there are at least that many, but morelist is false
        // either way.
        val titleWarning = Home().apply {
            title = "预警"
            if(listWarning!=null&&listWarning.size>=3){
                homeNodes = listWarning.subList(0, 3)
                morelist = false
            }else{
                homeNodes = listWarning
                morelist = false
            }
        }
        // The order is fixed: pending first, then warnings.
        val list = mutableListOf<Home>()
        list.add(titleAgency)
        list.add(titleWarning)
        return list
    }

    /**
     *代办列表
     */
    private suspend fun getAgency(scope: CoroutineScope): Deferred<MutableList<HomeNodes>> {
        return RxHttp.get("/api/index/getAgency")
            .addHeader("login_type", "APP")
            .toParser(object : BaseResponseParser<MutableList<HomeNodes>>() {})
            .async(scope)
    }

    /**
     *预警列表
     */
    private suspend fun getWarning(scope: CoroutineScope): Deferred<MutableList<HomeNodes>> {
        return RxHttp.get("/api/index/getWarn")
            .addHeader("login_type", "APP")
            .toParser(object : BaseResponseParser<MutableList<HomeNodes>>() {})
            .async(scope)
    }

    /**
     * Turns busiType codes into names used as display text and for the click lookup. An unknown
     * code gives an empty name, so the lookup then compares against "审核列表" alone.
     */
    private fun setBusiName(homeNodes: HomeNodes) {
        when (homeNodes.busiType) {
            "PU_NOTICE" -> homeNodes.busiName = "采购订单"
            "SA_NOTICE" -> homeNodes.busiName = "销售订单"
            "TR_NOTICE" -> homeNodes.busiName = "转库订单"
            "AL_NOTICE" -> homeNodes.busiName = "调拨订单"
            "PU_CONTRACT" -> homeNodes.busiName = "采购合同"
            "SA_CONTRACT" -> homeNodes.busiName = "销售合同"
            "PU_ASSAY" -> homeNodes.busiName = "采购化验单"
            "SA_ASSAY" -> homeNodes.busiName = "销售化验单"
            "AL_ASSAY" -> homeNodes.busiName = "调拨化验单"
            "MM_PU_WEIGH" -> homeNodes.busiName = "采购磅单"
            "MM_SA_WEIGH" -> homeNodes.busiName = "销售磅单"
            "MM_TR_WEIGH" -> homeNodes.busiName = "转库磅单"
            "MM_AL_WEIGH" -> homeNodes.busiName = "调拨磅单"
            "FD_PU_SETTLEMENT_MAIN" -> homeNodes.busiName = "采购结算单"
            "FD_SA_SETTLEMENT_MAIN" -> homeNodes.busiName = "销售结算单"
            "FD_PU_CALCULTION" -> homeNodes.busiName = "采购划价单"
            "FD_SA_CALCULTION" -> homeNodes.busiName = "销售划价单"
            else -> homeNodes.busiName = ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * 添加列表头部布局
     */
    private fun addHeaderView() {
        // Passing the RecyclerView as parent gives the header fitting layout params. attachToRoot
        // is false, so the adapter adds the view itself.
        val headerView: View = layoutInflater.inflate(
            R.layout.header_home_banner,
            view?.findViewById<RecyclerView>(R.id.recyclerview),
            false
        )
        adapter.addHeaderView(headerView)
    }

    /**
     * Returns the presenter that serves the authority menu, which getData asks for on every load.
     */
    override fun createPresenter(): WorkbenchPresenter {
        return WorkbenchPresenter()
    }

    override fun showUpdate() {

    }

    /**
     * Returns the list itself, so a caller that changes it changes this fragment's state.
     */
    override fun getAddList(): MutableList<String> {
        return  addIdsList
    }

    override fun getRemoveList(): MutableList<String> {
        return  removeIdsList
    }

    /**
     * Keeps the menu the presenter delivered; only the click handler reads it.
     */
    override fun showAuthorityMenuSuccess(list: MutableList<AuthorityMenu>) {
        authorityMenuList =list
    }

    /**
     * A failed menu load leaves the previous menu in place.
     */
    override fun showAuthorityMenuFail() {

    }
}
