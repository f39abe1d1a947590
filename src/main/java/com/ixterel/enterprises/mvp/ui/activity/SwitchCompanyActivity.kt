/*
 * Lists the companies the user can switch to and records which one is chosen. initViewAndData sets
 * up the adapter and asks the presenter for the list, and the presenter answers through
 * showCompanyListSuccess or showCompanyListFail. A tap stores its row in choicePosition and asks
 * the presenter to switch. showCurrentCompanySuccess then marks that stored row as selected.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.SwitchCompanyContract
import com.ixterel.enterprises.mvp.model.entity.Company
import com.ixterel.enterprises.mvp.presenter.SwitchCompanyPresenter
import com.ixterel.enterprises.mvp.ui.adapter.SwitchCompanyAdapter

import kotlinx.android.synthetic.main.activity_switch_company.*

/**
 * 切换公司页面
 */
class SwitchCompanyActivity :
    BaseActivity<SwitchCompanyPresenter>(),
    SwitchCompanyContract.ISwitchCompanyView, StatusAction {





    override fun getStatusLayout(): BaseStatusLayout  = findViewById<StatusLayoutAct>(R.id.statusLayout)

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle("切换公司")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        adapter = SwitchCompanyAdapter()
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)

        //获取公司列表数据
        showLoading()
        mPresenter?.getCompanyList()

    }

    override fun initClick() {
        // The position is saved before the request so the success callback knows which row to
        // mark. If a second row is tapped before the first reply arrives, the later position is
        // the one marked.
        adapter.setOnItemClickListener { _, _, position ->
            choicePosition = position // 选中对应的公司
            mPresenter?.switchCompany(adapter.data[choicePosition].id)
        }
    }




    /**
     * 选中公司的位置
     */
    private var choicePosition = 0

    // initClick reads this, so initViewAndData must assign it first, or access throws
    // UninitializedPropertyAccessException.
    private lateinit var adapter: SwitchCompanyAdapter

    override fun getLayoutId(): Int =
        R.layout.activity_switch_company

    override fun getBundleExtras(extras: Bundle?) {}



    override fun createPresenter(): SwitchCompanyPresenter {
        return SwitchCompanyPresenter()
    }


    /**
     * 显示公司列表成功
     */
    override fun showCompanyListSuccess(companyList: MutableList<Company>?) {
        // A null list and an empty list both show the empty status instead of the list.
        if (companyList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_data)
        } else {
            showComplete()
            adapter.setList(companyList)
        }

    }

    /**
     * 显示公司列表失败
     */
    override fun showCompanyListFail() {
        // The retry action shows loading again and repeats the same list request.
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getCompanyList()
        }
    }

    /**
     * 显示切换公司成功
     */
    override fun showCurrentCompanySuccess() {
        // 选择改变的标签
        for (index in 0 until adapter.data.size) {
            val item = adapter.data[index]
            // Exactly one row ends up selected. For example, with 4 rows and choicePosition 2, row
            // 2 becomes true and rows 0, 1 and 3 become false.
            item.selected = index == choicePosition
        }
        // The whole list is redrawn because both the old selected row and the new one have
        // changed.
        adapter.notifyDataSetChanged()
    }
}
