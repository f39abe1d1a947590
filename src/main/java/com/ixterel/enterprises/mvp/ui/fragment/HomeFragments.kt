/*
 * Home tab screen that shows three lists: pending to-do items, warnings and the user's common
 * menus. The three lists come from three endpoints queried at the same time, and the screen
 * reloads on first setup, on pull-to-refresh and whenever the tab is shown again. Each load also
 * asks the presenter for the authority menu, which arrives in showAuthorityMenuSuccess and fills
 * authorityMenuList. A tap on a to-do item searches that list for the matching review page.
 * initClick registers listeners on agencyAdapter, so it has to run after initViewAndData has
 * created the adapters.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.HomeContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.HomeNodes
import com.ixterel.enterprises.mvp.presenter.HomePresenter
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.adapter.AgencyAdapter
import com.ixterel.enterprises.mvp.ui.adapter.DragchildAdapter
import com.ixterel.enterprises.mvp.ui.adapter.WarningAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class HomeFragments : BaseFragment<HomePresenter>(), HomeContract.IHomeView {

    /**
     * Fed the common-menu list in a four-column grid.
     */
    private lateinit var dragchildAdapter: DragchildAdapter
    /**
     * Fed the to-do list, at most three entries after getData trims it.
     */
    private lateinit var agencyAdapter: AgencyAdapter
    /**
     * Fed the warning list, also trimmed to at most three entries.
     */
    private lateinit var warningAdapter: WarningAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragments_home
    }

    override fun initViewAndData() {
        // The height equals the status bar so the content below starts under it.
        requireView().findViewById<FrameLayout>(R.id.fl_status_bar).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(activity))
        requireView().findViewById<QMUITopBar>(R.id.top_bar).setTitle("首页")
        getData()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        dragchildAdapter =  DragchildAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = dragchildAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewdaiban).layoutManager = LinearLayoutManager(context)
        agencyAdapter = AgencyAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewdaiban).adapter = agencyAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewyujing).layoutManager = LinearLayoutManager(context)
        warningAdapter = WarningAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewyujing).adapter = warningAdapter
    }

    override fun initClick() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{
            getData()
        }
        // Click handling only continues for views whose id is ll_agency_roots.
        agencyAdapter.addChildClickViewIds(R.id.ll_agency_roots)
        agencyAdapter.setOnItemClickListener{adapter, view, position ->
            if(view.id == R.id.ll_agency_roots) {
                val homeNodes = agencyAdapter.data[position]
                // Open the review list whose menu code matches the business type of this item
                for (j in authorityMenuList.indices) {
                    // Only the top-level menu titled "审核管理" is searched. Its child entries must be
                    // non-null here, or the `!!` throws.
                    if (authorityMenuList[j].title == "审核管理") {
                        for (k in authorityMenuList[j].children!!.indices) {
                            // For example, busiType "PU_CONTRACT" matches the menu entry whose
                            // menuCode is "PU_CONTRACT_CHECK".
                            if (authorityMenuList[j].children!![k].menuCode == homeNodes.busiType + "_CHECK") {
                                val intent = Intent(requireActivity(), QueryListActivity::class.java)
                                intent.putExtra("data", authorityMenuList[j].children!![k])
                                intent.putExtra("code", homeNodes.code)
                                startActivity(intent)
                                // The first match wins. If nothing matches, for example because
                                // the menu has not loaded yet, the tap does nothing.
                                return@setOnItemClickListener
                            }
                        }
                    }
                }
            }
        }

        // Assumes the host activity is MainActivity; any other host makes the cast throw. Index 1
        // selects that activity's second fragment.
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener {
            (activity as MainActivity).selectedFragment(1)
        }
    }

    override fun createPresenter(): HomePresenter {
       return HomePresenter()
    }


    private fun getData(){
        // The menu request runs through the presenter, separately from the coroutine below, so its
        // result can arrive before or after the lists.
        mPresenter?.getAuthorityMenu()
        rxLifeScope.launch({
            // All three requests start before any await, so they run concurrently and the wait
            // lasts as long as the slowest one.
            val data1Flow = getAgency(this)
            val data2Flow = getWarning(this)
            val data3Flow = getCommonly(this)
            // Declared var because the list is replaced by a three-item sublist further down.
            var data1Entity = data1Flow.await()
            var data2Entity = data2Flow.await()
            val data3Entity = data3Flow.await()
            if(data3Entity.isNullOrEmpty()){
                requireView().findViewById<CardView>(R.id.cv_commonly).visibility = View.GONE
            }else{
                requireView().findViewById<CardView>(R.id.cv_commonly).visibility = View.VISIBLE
            }
            for(i in data3Entity.indices){
                // The flag is cleared on every common-menu entry before the list is handed to its
                // adapter.
                data3Entity[i].isAddVisibility = false
            }
            for(i in data1Entity.indices){
                // Names are set on every entry before trimming, so entries that get dropped are
                // labelled too.
                setBusiName(data1Entity[i])
            }
            if(data1Entity.isNullOrEmpty()){
                requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                // When the list is empty the "more" link is hidden. For one or two items it keeps
                // whatever visibility the previous load left it with.
                requireView().findViewById<TextView>(R.id.tv_more).visibility = View.INVISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            }
            // With exactly three items "more" still shows even though nothing is cut off. With
            // five items, the first three are shown and "more" appears.
            if(!data1Entity.isNullOrEmpty() && data1Entity.size >= 3){
                data1Entity = data1Entity.subList(0,3)
                requireView().findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
            }

            for(i in data2Entity.indices){
                setBusiName(data2Entity[i])
            }
            if(data2Entity.isNullOrEmpty()){
                requireView().findViewById<LinearLayout>(R.id.ll_no_data_yujing).visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.ll_no_data_yujing).visibility = View.GONE
            }
            // Warnings get the same three-item cap, but no "more" link is shown for them.
            if(!data2Entity.isNullOrEmpty() && data2Entity.size >= 3){
                data2Entity = data2Entity.subList(0,3)
            }
            // The adapters are updated only after all three requests succeed. If any request
            // fails, control goes to the error callback and all three lists keep their old
            // contents.
            dragchildAdapter.setList(data3Entity)
            agencyAdapter.setList(data1Entity)
            warningAdapter.setList(data2Entity)
        },{
            // Shows the failure message from the exception as a short toast.
            ToastUtil.showShort(it.getMsg())
        },{

        },{
            // Runs last whether the load succeeded or failed, and stops the refresh spinner after
            // a 100 ms delay.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(100)
        })
    }


    /**
     * Each fetch sends a GET with the header login_type=APP, parses the response with
     * BaseResponseParser into the typed list, and returns a Deferred started in the given scope.
     */
    private suspend fun getAgency(scope: CoroutineScope): Deferred<List<HomeNodes>> =
        RxBaseHttp.get("/api/index/getAgency")
            .addHeader("login_type", "APP")
            .toParser(object : BaseResponseParser<List<HomeNodes>>() {})
            .async(scope)


    private suspend fun getWarning(scope: CoroutineScope): Deferred<List<HomeNodes>> =
        RxBaseHttp.get("/api/index/getWarn")
            .addHeader("login_type", "APP")
            .toParser(object : BaseResponseParser<List<HomeNodes>>() {})
            .async(scope)

    private suspend fun getCommonly(scope: CoroutineScope): Deferred<List<AuthorityMenu>> =
        RxBaseHttp.get("/api/sys-menu-user-define/useMenus")
            .addHeader("login_type", "APP")
            .toParser(object : BaseResponseParser<List<AuthorityMenu>>() {})
            .async(scope)


    /**
     * Replaces busiName with a display label for the item's busiType. For example "SA_NOTICE"
     * becomes "销售订单", and any unlisted type gets an empty string.
     */
    private fun setBusiName(homeNodes: HomeNodes){
        homeNodes.busiName = when(homeNodes.busiType){
            "PU_FARE_PLANEDPRICE" -> "采购运费划价"
            "FD_PU_CALCULTION" -> "采购划价单"
            "AL_FARE_PLANEDPRICE" -> "调拨运费划价"
            "SA_FARE_PLANEDPRICE" -> "销售运费划价"
            "SA_NOTICE" -> "销售订单"
            "AL_NOTICE" -> "调拨订单"
            "PU_ASSAY" -> "采购化验单"
            "PU_CONTRACT" -> "采购合同"
            "AL_ASSAY" -> "调拨化验单"
            "FD_SA_CALCULTION" -> "销售划价单"
            "SA_ASSAY" -> "销售化验单"
            "TR_FARE_SETTLE" -> "转库运费结算"
            "MM_PU_WEIGH" -> "采购磅单"
            "MM_TR_WEIGH" -> "转库磅单"
            "PU_NOTICE" -> "采购订单"
            "MM_AL_WEIGH" -> "调拨磅单"
            "MM_SA_WEIGH" -> "销售磅单"
            "PU_FARE_SETTLE" -> "采购运费结算"
            "SA_FARE_SETTLE" -> "销售运费结算"
            "TR_NOTICE" -> "转库订单"
            "FD_PU_SETTLEMENT_MAIN" -> "采购结算单"
            "FD_SA_SETTLEMENT_MAIN" -> "销售结算单"
            "SA_CONTRACT" -> "销售合同"
            "AL_FARE_SETTLE" -> "调拨运费结算"
            "TR_FARE_PLANEDPRICE" -> "转库运费划价"
            else -> ""
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads every time the tab becomes visible again, so hiding and reshowing it triggers
        // all four requests.
        if(!hidden) getData()
    }

    /**
     * Empty until the first successful menu load, and overwritten on each later one.
     */
    private val authorityMenuList = mutableListOf<AuthorityMenu>()

    /**
     * Runs in two passes over the menu. For example, children [A (no path, children X, Y), B]
     * first become [A, B, X, Y] and then [B, X, Y]. The indices range is fixed when each loop
     * starts, so appended grandchildren are not examined again and only one level is lifted.
     */
    override fun showAuthorityMenuSuccess(list: MutableList<AuthorityMenu>) {
        // Lift the children of path-less submenus up one level
        for(i in list.indices){
            for(j in list[i].children!!.indices){
                if(list[i].children!![j].urlPath.isNullOrEmpty() ) {
                    if(!list[i].children!![j].children.isNullOrEmpty()) {
                        // Appends to the same children list that is being indexed. The new items
                        // land past the loop's range.
                        list[i].children!!.addAll(list[i].children!![j].children!!)
                    }
                }
            }
        }
        // Replaces what an earlier load put in the list (each showing of the tab loads the menu
        // again), so a to-do opens an entry of the current menu only.
        authorityMenuList.clear()
        authorityMenuList.addAll(list)
        // Drop every submenu without a path, iterating backwards so removal keeps indices valid
        for(i in authorityMenuList.indices.reversed()){
            for(j in authorityMenuList[i].children!!.indices.reversed()){
                if(authorityMenuList[i].children!![j].urlPath.isNullOrEmpty() ) {
                    authorityMenuList[i].children!!.removeAt(j)
                }
            }
        }

    }

    /**
     * On failure authorityMenuList keeps the menu from the previous load, which may be empty.
     */
    override fun showAuthorityMenuFail() {

    }
}
