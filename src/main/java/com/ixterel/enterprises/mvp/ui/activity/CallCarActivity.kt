/*
 * Lists the cars queued for entry and lets the user call a number of them in. The queue loads on
 * open, on pull-to-refresh and after each material or warehouse pick, and each successful load
 * resets the header count and the queue size kept in num. The chosen material code, warehouse id
 * and entered count are exposed through the view getters rather than passed as arguments, and a
 * successful call closes the screen. Taps on the two pickers and the confirm button pass through a
 * 1.5 s throttle.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.CallCarContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.CallCar
import com.ixterel.enterprises.mvp.model.entity.Inventory
import com.ixterel.enterprises.mvp.presenter.CallCarPresenter
import com.ixterel.enterprises.mvp.ui.adapter.CallCarAdapter

import kotlinx.android.synthetic.main.activity_call_car.*

import java.util.concurrent.TimeUnit

/**
 * 叫车入场
 */
class CallCarActivity : BaseActivity<CallCarPresenter>(), CallCarContract.ICallCarView ,StatusAction{

    /**
     * Comes from the "data" extra; its buttonUrls goes with every presenter request made on this
     * screen.
     */
    private lateinit var authorityMenu:AuthorityMenu
    private lateinit var adapter:CallCarAdapter
    private var invName:String? = null
    private var wareName:String? = null
    /**
     * invCode and wareCode start as empty codes rather than null, and stay so until the user picks
     * a material or warehouse.
     */
    private var invCode:String? = ""
    private var wareCode:String? = ""
    /**
     * This is the size of the last list. An empty result sets it to 0.
     */
    private var num:Int? = 0

    override fun getBundleExtras(extras: Bundle?) {
        // A missing "data" extra makes the !! throw, so this screen needs a parcelable
        // AuthorityMenu to start.
        authorityMenu = extras?.getParcelable("data")!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_call_car
    }

    override fun createPresenter(): CallCarPresenter{
        return CallCarPresenter()
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle("叫车入场")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black,0).setOnClickListener {
            finish()
        }
        getCallCarList()

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        adapter = CallCarAdapter()
        recyclerview.adapter = adapter
        // Only pull-to-refresh is used; the list is always reloaded whole, never paged.
        refreshLayout.setEnableLoadMore(false)
    }

    private fun getCallCarList() {
        // The request filters the queue only by invCode; the warehouse choice is not part of it.
        mPresenter?.getCallCarList(authorityMenu.buttonUrls,invCode,object : RequestCallback<BaseResult<List<CallCar>>>(){
            override fun success(t: BaseResult<List<CallCar>>?) {
                if (refreshLayout.isRefreshing){
                    // Stops the spinner after a 100 ms delay, only when this load came from a
                    // pull.
                    refreshLayout.finishRefresh(100)
                }
                if (t?.data.isNullOrEmpty()){
                    tv_num.text = "0"
                    num = 0
                    showEmpty(R.string.loading_no_data)
                } else {
                    // Example: 3 cars come back, so num becomes 3, the count field resets to 1 and
                    // the header reads 共3车.
                    showComplete()
                    num = t?.data?.size
                    et_call_num.setText("1")
                    tv_num.text = "共${t?.data?.size}车"
                }
                // Runs in both branches, so an empty or null result also clears the old rows.
                adapter.setList(t?.data)
            }

            override fun fail(msg: String) {
                // On failure only the spinner stops; the rows, num and the header keep the
                // previous load's values.
                if (refreshLayout.isRefreshing){
                    refreshLayout.finishRefresh(100)
                }
            }

        })
    }

    override fun initClick() {
        refreshLayout.setOnRefreshListener {
            getCallCarList()
        }
        // throttleFirst keeps the first tap and drops any more within 1.5 s, so a double tap sends
        // one request.
        RxView.clicks(tv_wlmc).throttleFirst(1500,TimeUnit.MILLISECONDS).subscribe {
            mPresenter?.getInventory(authorityMenu.buttonUrls)
        }
        RxView.clicks(tv_ckmc).throttleFirst(1500,TimeUnit.MILLISECONDS).subscribe {
            mPresenter?.getWareHouse(authorityMenu.buttonUrls)
        }
        RxView.clicks(btn_confirm).throttleFirst(1500,TimeUnit.MILLISECONDS).subscribe {
            // Rejects a call count above the queue length held in num. For example, asking for 5
            // cars when 3 are queued shows the toast and posts nothing. An empty or non-numeric
            // count counts as 0 here and is left to the server, which asks for a count.
            if ((et_call_num.text.toString().toIntOrNull() ?: 0) > num!!){
                ToastUtil.showShort("叫车数量不能超过排队车数！")
                return@subscribe
            }
            // The post carries no fields itself; the chosen codes and count are exposed through
            // getInvId, getWareId and getNum below.
            mPresenter?.postCallCar(authorityMenu.buttonUrls)
        }
    }

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    override fun getInvId(): String {
        return invCode.toString()
    }

    override fun showInventory(data: MutableList<Inventory>) {
        // Items are added in the order of data, so the clicked position indexes straight back into
        // data.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(this))
            .setTitle("请选择物料")
            .setAddCancelBtn(true)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                invName = data[position].invName
                invCode = data[position].invCode
                tv_wlmc.text = invName
                // Reloads the queue filtered by the new material, which also resets num and the
                // call count.
                getCallCarList()
            }
        for (it in data.indices){
            builder.addItem(data[it].invName)
        }
        val mSheet = builder.build()
        mSheet.show()
    }

    override fun showWareHouse(data: MutableList<Inventory>) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(this))
            .setTitle("请选择仓库")
            .setAddCancelBtn(true)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                wareName = data[position].wareName
                // The warehouse's id field, not a code field, becomes wareCode.
                wareCode = data[position].id
                // The label joins the warehouse name and its mobile number with no separator,
                // matching the sheet items built below.
                tv_ckmc.text = wareName + data[position].mobile
                // This reload still filters only by material; it refreshes num and resets the
                // count.
                getCallCarList()
            }
        for (it in data.indices){
            builder.addItem(data[it].wareName + data[it].mobile)
        }
        val mSheet = builder.build()
        mSheet.show()
    }

    override fun getWareId(): String {
        return wareCode.toString()
    }

    override fun getNum(): String {
        // Returns the raw text, not the value parsed in the confirm check.
        return et_call_num.text.toString()
    }

    override fun showSaveCallCarSuccess() {
        // A successful call ends this screen and returns to the one that opened it.
        finish()
    }
}
