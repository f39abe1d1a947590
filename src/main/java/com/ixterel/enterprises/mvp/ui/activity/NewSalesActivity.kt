/*
 * Screen that lists sales records and shows bottom action buttons according to a list of button
 * keys fetched from the server. Startup first fetches those keys, and only a non-empty key list
 * leads on to loading the records through the presenter; pull-to-refresh, the filter button and
 * every resume also reload. Each action button collects the ids of checked rows into the shared
 * ids list, which the presenter reads through getIds before posting. The presenter reads the
 * search text through getPara, and empty or failed loads switch the status layout to an error view
 * whose retry shows loading and reloads.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.NewSalesContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.NewSale
import com.ixterel.enterprises.mvp.presenter.NewSalesPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewSalesAdapter
import com.ixterel.enterprises.mvp.ui.callback.OnCheckedChangeListener
import kotlinx.android.synthetic.main.activity_new_sales.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class NewSalesActivity :
    BaseActivity<NewSalesPresenter?>(),
    NewSalesContract.INewSalesView, StatusAction,OnCheckedChangeListener {

    /**
     * Created in initViewAndData; its rows carry the ischeck flags that the action buttons read.
     */
    private lateinit var adapter: NewSalesAdapter
    /**
     * Read from the "data" extra with a non-null assertion, so a missing extra throws; supplies
     * the top bar title.
     */
    private lateinit var authorityMenu: AuthorityMenu
    /**
     * Cleared and refilled on each action click, then handed to the presenter by getIds, so it
     * must be filled before the post call.
     */
    private val ids:MutableList<String> = mutableListOf()
    /**
     * Button keys from the menu request; getNewSalesList looks for "confirm", "cancelConfirm" and
     * "emptyConfirm".
     */
    private var list:MutableList<String> = mutableListOf()
    override fun getBundleExtras(extras: Bundle?) {
        authorityMenu = extras?.getParcelable("data")!!
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle(authorityMenu.title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        getButtonList()
        recyclerview.layoutManager= LinearLayoutManager(mActivity)
        adapter =NewSalesAdapter()
        recyclerview.adapter=adapter
        rl_search.setRadius(resources.getDimensionPixelSize(R.dimen.dp_19))
        refreshLayout.setEnableLoadMore(false)
    }
    //获取底部按钮列表
    private fun getButtonList(){
        // The coroutine is tied to the activity lifecycle; the second lambda gets request errors
        // and shows their message as a toast.
        rxLifeScope.launch({
            list= RxBaseHttp.postJson("/api/measure/confirm-sa-weigh/batch/menu")
                .addHeader("login_type","APP")
                .toParser(object : BaseResponseParser<List<String>>() {})
                .await() as MutableList<String>
            // With no keys the records are not loaded; retry reruns the whole key fetch.
            if(list.isNullOrEmpty()){
                showError(R.string.loading_no_data) {
                    showLoading()
                     getButtonList()
                }
            }else{
                getNewSalesList()
            }

        }, {
            ToastUtil.showShort(it.message)
        })
    }
    //获取新销售列表
    private fun getNewSalesList(){
        // Buttons are only ever made visible here, so one that has been shown stays shown on later
        // reloads.
        if(list.contains("confirm")){
            btn_confirm.visibility=View.VISIBLE
        }

        if(list.contains("cancelConfirm")){
            btn_cencle.visibility=View.VISIBLE
        }

        if(list.contains("emptyConfirm")){
            btn_enmty.visibility=View.VISIBLE
        }
        // The presenter takes the search filter from getPara.
        mPresenter?.getNewSalesList(object : RequestCallback<BaseResult<MutableList<NewSale>>>() {
            override fun success(t: BaseResult<MutableList<NewSale>>?) {
                // The refresh spinner is closed after a 100 ms delay, on success and on failure
                // alike.
                if (refreshLayout.isRefreshing){
                    refreshLayout.finishRefresh(100)
                }
                // An empty result shows the error view with a retry, and the adapter below still
                // receives the same data.
                t?.data.let { if (it.isNullOrEmpty()){
                    showError(R.string.loading_no_data) {
                        showLoading()
                        getNewSalesList()
                    }
                } }

                    adapter.setList(t?.data)
            }

            override fun fail(msg: String) {
                if (refreshLayout.isRefreshing){
                    refreshLayout.finishRefresh(100)
                }
            }

        })
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            getNewSalesList()
        }
        tv_filter.setOnClickListener {
            // The filter reloads only when some search text has been entered; otherwise only a
            // toast is shown.
            if (et_search.text.isNullOrEmpty()){
                ToastUtil.showShort("请输入正确的车牌号或物料！")
            }else{
                getNewSalesList()
            }
        }
        // Gathers the ids of checked rows; for example, checked rows with ids 3 and 7 give ["3",
        // "7"], which the presenter then posts.
        btn_confirm.setOnClickListener{
            ids.clear()
            for (index in adapter.data.indices){
                if(adapter.data[index].ischeck){
                    ids.add(adapter.data[index].id.toString())
                }
            }
            mPresenter?.postNewSale()
        }
        btn_cencle.setOnClickListener {
            ids.clear()
            for (index in adapter.data.indices){
                if(adapter.data[index].ischeck){
                    ids.add(adapter.data[index].id.toString())
                }
            }
            mPresenter?.postCencle()
        }
        btn_enmty.setOnClickListener {
            ids.clear()
            for (index in adapter.data.indices){
                if(adapter.data[index].ischeck){
                    ids.add(adapter.data[index].id.toString())
                }
            }
            mPresenter?.postEnmty()
        }

    }

    override fun createPresenter(): NewSalesPresenter {
        return  NewSalesPresenter()
    }

    override fun getPara(): String {
        return et_search.text.toString()
    }

    override fun showNewSalesListFail() {
        if (refreshLayout.isRefreshing){
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading){
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_no_data) {
            showLoading()
            getNewSalesList()
        }
    }

    /**
     * Returns the same mutable list, not a copy.
     */
    override fun getIds(): MutableList<String> {
        return  ids
    }


    /**
     * Clears every check flag, reloads the list and redraws the rows.
     */
    override fun showSaveNewSalesSuccess() {
        for (index in adapter.data.indices){
            adapter.data[index].ischeck=false
        }
        getNewSalesList()
        adapter.notifyDataSetChanged()
    }

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    /**
     * This runs on every resume, including the first, in addition to the load started after the
     * key fetch.
     */
    override fun onResume() {
        super.onResume()
        getNewSalesList()
    }

    /**
     * Left empty; selection is read from each row's ischeck flag when a button is clicked.
     */
    override fun onCheckedChanged(isChecked: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_sales
    }
}
