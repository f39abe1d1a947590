/*
 * Shows the loading records as a pull-to-refresh list and opens a record's detail page when its
 * card is tapped. Every load goes through getFixedList, which asks the presenter and passes a
 * callback that ends the refresh, shows the error view with a retry when no records arrive, and
 * fills the adapter. Loads start at view setup, on each onResume, on pull-to-refresh and from the
 * filter button.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.FixedListContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Fixed
import com.ixterel.enterprises.mvp.presenter.FixedListPresenter
import com.ixterel.enterprises.mvp.ui.adapter.FixedListAdapter

import kotlinx.android.synthetic.main.activity_fixed_list.*

/**
 * @Description: 装货信息页面
 */
class FixedListActivity : BaseActivity<FixedListPresenter>(), FixedListContract.IFixedListView, StatusAction {

    // Assigned in initViewAndData and read by initClick and by the request callback in
    // getFixedList.
    private lateinit var adapter: FixedListAdapter

    override fun getLayoutId(): Int = R.layout.activity_fixed_list

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        // 透明状态栏
        QMUIStatusBarHelper.translucent(mActivity)
        // 状态栏图标管够为黑色
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("装货信息")

        getFixedList()

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        adapter = FixedListAdapter()
        recyclerview.adapter = adapter
        // There is no paging: each successful response is passed whole to adapter.setList.
        refreshLayout.setEnableLoadMore(false)
    }

    /**
     * 获取装货信息列表
     */
    private fun getFixedList() {
        mPresenter?.run {
            getFixedList(object : RequestCallback<BaseResult<List<Fixed>>>() {
                override fun success(t: BaseResult<List<Fixed>>?) {
                    // finishRefresh(100) ends the pull-to-refresh after a 100 ms delay; the
                    // isRefreshing check leaves the header alone for loads started from setup,
                    // onResume or the filter button.
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh(100)
                    }
                    // Null data and an empty list are treated alike: the error view gets a retry
                    // that switches to the loading view and requests again, and the list is still
                    // handed to the adapter below.
                    if (t?.data.isNullOrEmpty()) {
                        showError(R.string.loading_no_data) {
                            showLoading()
                            getFixedList()
                        }
                    }
                    adapter.setList(t?.data)
                }

                // A failed request only stops the refresh header; it shows no error view itself.
                override fun fail(msg: String) {
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh(100)
                    }
                }
            })
        }
    }

    private fun addRightView() {
        // Posted so it runs after top_bar is laid out and its height, used as the button's minimum
        // height, is known.
        top_bar.post {
            val button = Button(mActivity)
            button.minHeight = top_bar.height
            button.setBackgroundResource(Color.TRANSPARENT)
            button.gravity = Gravity.CENTER
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            button.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black))
            button.gravity = Gravity.CENTER
            button.text = "要车"
            button.setOnClickListener {
                startActivity(Intent(mActivity, CallCarActivity::class.java))
            }
            top_bar.addRightView(button, 0)
        }
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener { getFixedList() }
        // The filter needs non-empty search text; the text is not passed here but exposed through
        // getPlateNumber.
        tv_filter.setOnClickListener {
            val input = et_search.getText()
            if (input.isNullOrEmpty()){
                ToastUtil.showShort("请输入正确的车牌号或物料！")
            }else{
                getFixedList()
            }
        }

        // Only taps on the cv_fixed child are delivered; the tapped item goes under the "data"
        // extra, so each element must be Parcelable or the cast throws.
        adapter.addChildClickViewIds(R.id.cv_fixed)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.cv_fixed) {
                startActivity(Intent(mActivity, FixedDetailActivity::class.java).apply {
                    putExtra("data", adapter.data[position] as Parcelable)
                })
            }
        }
    }

    override fun getPlateNumber(): String =  et_search.text.toString()

    // Stops both the refresh and load-more indicators, then shows the error view whose retry
    // reloads the list.
    override fun showFixedListFail() {
        // 关闭刷新
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        // 关闭加载
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_no_data) {
            showLoading()
            getFixedList()
        }
    }

    // Supplies the layout that StatusAction's error and loading views are shown in.
    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    override fun onResume() {
        super.onResume()
        getFixedList()
    }

    override fun createPresenter(): FixedListPresenter = FixedListPresenter()

}
