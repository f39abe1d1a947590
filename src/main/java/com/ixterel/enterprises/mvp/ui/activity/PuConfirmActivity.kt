/*
 * Shows a list of purchase weighing records and lets the user run batch actions on the rows they
 * check. On start it reads an AuthorityMenu from the extras for the title, then asks the server
 * which batch actions this user may run. Only when that list is non-empty does it reveal the
 * matching buttons and ask the presenter for the rows, which the adapter shows. Each action button
 * collects the ids of the checked rows into a shared list that the presenter reads through getIds,
 * along with the search text from getPara. After a successful action all checks are cleared and
 * the list reloads.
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
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.PuConfirmContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.NewSale
import com.ixterel.enterprises.mvp.presenter.PuConfirmPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewSalesAdapter
import com.ixterel.enterprises.mvp.ui.callback.OnCheckedChangeListener
import kotlinx.android.synthetic.main.activity_pu_confirm.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 采购确认
 */

class PuConfirmActivity : BaseActivity<PuConfirmPresenter>(), PuConfirmContract.IPuConfirmView,
    StatusAction, OnCheckedChangeListener {


    /**
     * Menu entry passed in under the key "data"; only its title is used here.
     */
    private lateinit var authorityMenu: AuthorityMenu

    private lateinit var adapter: NewSalesAdapter
    /**
     * Ids of the checked rows, rebuilt on every action click; getIds hands out this same instance.
     */
    private val ids: MutableList<String> = mutableListOf()
    /**
     * Action names returned by the server; they decide which batch buttons become visible.
     */
    private var list: List<String> = arrayListOf()


    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if the extras or the "data" entry are missing, so callers must always pass
        // an AuthorityMenu.
        authorityMenu = extras?.getParcelable("data")!!
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle(authorityMenu.title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        getButtonList()


        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        adapter = NewSalesAdapter()
        recyclerview.adapter = adapter

        rl_search.setRadius(resources.getDimensionPixelSize(R.dimen.dp_19))
        refreshLayout.setEnableLoadMore(false)

    }

    /**
     * Loads the batch actions available to the user, then the list itself.
     */
    private fun getButtonList() {
        // The first lambda runs the request; the second receives any thrown error.
        rxLifeScope.launch(
            {
                RxBaseHttp.postJson("/api/measure/confirm-pu-weigh/batch/menu")
                    .addHeader("login_type", "APP")
                    .toParser(ButtonListParser())
                    .await().let {
                        list = it
                        // With no permitted actions, the rows are never loaded; the retry action
                        // asks for the button list again instead.
                        if (list.isNullOrEmpty()) {
                            showError(R.string.loading_no_data) {
                                showLoading()
                                getButtonList()
                            }
                        } else {
                            getPuConfirmList()
                        }

                    }
            },
            {
                // A failed request only shows a toast and leaves the status layout as it is.
                ToastUtil.showShort(it.message)
            }
        )
    }

    private fun getPuConfirmList() {
        // For example, ["confirm", "weighConfirm"] reveals btn_confirm and btn_enmty, while
        // btn_cencle keeps its layout visibility. Buttons are only ever shown here, never hidden
        // again.
        if (list.contains("confirm")) {
            btn_confirm.visibility = View.VISIBLE
        }
        if (list.contains("cancelConfirm")) {
            btn_cencle.visibility = View.VISIBLE
        }
        if (list.contains("weighConfirm")) {
            btn_enmty.visibility = View.VISIBLE
        }
        mPresenter?.getPuConfirmList(object : RequestCallback<BaseResult<List<NewSale>>>() {
            override fun success(t: BaseResult<List<NewSale>>?) {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh(100)
                }
                // A null result and an empty data list both lead to the error view, whose retry
                // reloads the rows.
                if (t?.data.isNullOrEmpty()) {
                    showError(R.string.loading_no_data) {
                        showLoading()
                        getPuConfirmList()
                    }
                } else {
                    showComplete()
                }
                adapter.setList(t?.data)
            }

            // A failure only stops the refresh spinner and shows no error view.
            override fun fail(msg: String) {

                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh(100)
                }
            }

        })
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            getPuConfirmList()
        }
        tv_filter.setOnClickListener {
            // Reloading with a filter needs text, because the presenter gets the search term
            // through getPara.
            if (et_search.text.isNullOrEmpty()) {
                ToastUtil.showShort("请输入正确的车牌号或物料！")
            } else {
                getPuConfirmList()
            }
        }
        btn_confirm.setOnClickListener {
            ids.clear()
            // Example: if the rows with ids 5 and 8 are checked, ids becomes ["5", "8"] before the
            // presenter call.
            for (i in 0 until adapter.data.size) {
                if (adapter.data.get(i).ischeck) {
                    ids.add(adapter.data.get(i).id.toString())
                }
            }
            // ids must be filled before this call, since getIds returns this list.
            mPresenter?.postPuConfirm()
        }
        btn_cencle.setOnClickListener {
            ids.clear()
            for (i in 0 until adapter.data.size) {
                if (adapter.data.get(i).ischeck) {
                    ids.add(adapter.data.get(i).id.toString())
                }
            }
            mPresenter?.postPuCencle()
        }

        btn_enmty.setOnClickListener {
            ids.clear()
            for (i in 0 until adapter.data.size) {
                if (adapter.data.get(i).ischeck) {
                    ids.add(adapter.data.get(i).id.toString())
                }
            }
            mPresenter?.postPuEnmty()
        }
    }

    override fun getPara(): String {
        return et_search.text.toString()
    }

    /**
     * Both the refresh and load-more indicators are stopped before the error view with its retry
     * is shown.
     */
    override fun showPuConfirmFail() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_no_data) {
            showLoading()
            getPuConfirmList()
        }

    }

    override fun onCheckedChanged(isChecked: Boolean) {

    }

    /**
     * Returns the live list, so its contents depend on the last action click.
     */
    override fun getIds(): List<String> {
        return ids
    }

    /**
     * Checks are cleared on the current rows first, so a stale selection is not kept on screen
     * while the list reloads.
     */
    override fun showSavePuConfirmSuccess() {

        for (data in adapter.data) {
            data.ischeck = false
        }
        getPuConfirmList()
        adapter.notifyDataSetChanged()
    }

    override fun createPresenter(): PuConfirmPresenter {
        return PuConfirmPresenter()
    }

    /**
     * The status layout is found by the id statusLayout each time this is called.
     */
    override fun getStatusLayout(): BaseStatusLayout = findViewById<StatusLayoutAct>(R.id.statusLayout)

    override fun getLayoutId(): Int {
        return R.layout.activity_pu_confirm
    }

}
