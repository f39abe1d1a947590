/*
 * Shows a searchable list of sales contracts and the right-side filter drawer used to query them.
 * The menu entry passed in the launching intent supplies the top-bar title, and the drawer holds
 * the customer name, two contract-number fields and a start and end date. Submitting the drawer,
 * or pulling down to refresh, calls getData, which reads those fields at that moment and posts
 * them to the contract list endpoint. The result replaces the adapter's whole list or shows a
 * no-data view, and every exit path stops the refresh spinner.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.Contract
import com.ixterel.enterprises.mvp.ui.adapter.SalesContractAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 销售合同
 */
class SalesContractActivity:BaseActivity1(){

    /**
     * Set in getBundleExtras, which runs before initViewAndData reads its title.
     */
    private lateinit var authorityMenu: AuthorityMenu
    /**
     * Holds the whole result of the latest query, because each successful request replaces its
     * list with setList.
     */
    lateinit var adapter: SalesContractAdapter
    /**
     * The five filter inputs from the drawer, kept together so the reset button can clear them in
     * one pass.
     */
    private lateinit var viewList: List<View>

    override fun getBundleExtras(extras: Bundle?) {
        // A Parcelable extra under the key "data" is required: if it is missing, the non-null
        // assertion throws and the activity cannot start.
        authorityMenu = extras?.getParcelable("data")!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_contract
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        // The status bar is made translucent above, so this placeholder is given exactly the
        // status bar's height to keep the top bar from being drawn underneath it.
        findViewById<FrameLayout>(R.id.fl_status_bar).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            QMUIStatusBarHelper.getStatusbarHeight(mActivity))
        findViewById<QMUITopBar>(R.id.top_bar).setTitle(authorityMenu.title)
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        addRightView()
        adapter = SalesContractAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mActivity)
        findViewById<TextView>(R.id.tv_kssj).text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        findViewById<TextView>(R.id.tv_jssj).text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        // The list is built after both date fields have been given today's date, so it refers to
        // the same views that later handlers read.
        viewList = arrayListOf(findViewById<EditText>(R.id.et_khmc),findViewById<EditText>(R.id.et_zzhth),findViewById<EditText>(R.id.et_xthth),findViewById<TextView>(R.id.tv_kssj),findViewById<TextView>(R.id.tv_jssj))
        // The filter drawer opens at start, because nothing can be loaded until a customer name is
        // entered.
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
        // Only pull-to-refresh is enabled; each query returns the full list and there is no
        // paging.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun initClick() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData()
        }
        findViewById<TextView>(R.id.tv_kssj).setOnClickListener {
            SoftKeyboardUtil.hideSoftInput(mActivity)
            // The type array turns on only the year, month and day wheels, and the chosen date is
            // written back in the same yyyy-MM-dd form that is sent as GUEBG.
            val pvTime = TimePickerBuilder(mActivity) { date, v ->
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                findViewById<TextView>(R.id.tv_kssj).text = sdf.format(date)
            }.setLineSpacingMultiplier(2.5f)
                .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
                .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
                .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
                .setSubCalSize(14).setContentTextSize(15)
                .setItemVisibleCount(7).setBgColor(Color.WHITE)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .build()
            pvTime.show()
        }

        findViewById<TextView>(R.id.tv_jssj).setOnClickListener {
            SoftKeyboardUtil.hideSoftInput(mActivity)
            // Same picker as the start date; the result fills the end-date field that is sent as
            // GUEEN.
            val pvTime = TimePickerBuilder(mActivity) { date, v ->
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                findViewById<TextView>(R.id.tv_jssj).text = sdf.format(date)
            }.setLineSpacingMultiplier(2.5f)
                .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
                .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
                .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
                .setSubCalSize(14).setContentTextSize(15)
                .setItemVisibleCount(7).setBgColor(Color.WHITE)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .build()
            pvTime.show()
        }

        findViewById<QMUIRoundButton>(R.id.btn_reset).setOnClickListener {
            // Each field's text is cleared, and then the two date fields are set back to today, so
            // a reset never leaves the date range empty.
            viewList.forEach {
                when(it){
                    is TextView->{
                        it.text = null
                    }
                    is EditText->{
                        it.setText(null)
                    }
                }
            }
            findViewById<TextView>(R.id.tv_kssj).text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
            findViewById<TextView>(R.id.tv_jssj).text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        }

        findViewById<QMUIRoundButton>(R.id.btn_confirm).setOnClickListener {
            getData()
        }
    }

    /**
     * 添加右侧"筛选"按钮
     */
    private fun addRightView(){
        // Posting to the top bar delays this until after layout, when its height is known, so the
        // button's minimum height can match the bar.
        findViewById<QMUITopBar>(R.id.top_bar).post {
            val button = Button(mActivity)
            button.minHeight = findViewById<QMUITopBar>(R.id.top_bar).height
            button.setBackgroundResource(0)
            button.gravity = Gravity.CENTER
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            button.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black))
            button.gravity = Gravity.CENTER
            button.text = "筛选"
            // This reopens the same drawer that initViewAndData opens at start, so the filters can
            // be changed after a query closes it.
            button.setOnClickListener {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
            }
            findViewById<QMUITopBar>(R.id.top_bar).addRightView(button,0)
        }
    }

    private fun getData(){
        val khmcValue = findViewById<EditText>(R.id.et_khmc).text.toString()
        // The customer name is the only required filter. When it is empty, the field's hint is
        // shown as a toast, and the refresh is finished so the spinner started by a pull does not
        // keep spinning.
        if (khmcValue.isEmpty()){
            ToastUtil.showShort(findViewById<EditText>(R.id.et_khmc).hint.toString())
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            return
        }
        // The drawer is closed before the request starts, so the list is visible while it loads.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<QMUIRelativeLayout>(R.id.rl_drawer))

        rxLifeScope.launch({
            // Optional fields are read at send time and sent as empty strings when blank. The
            // dates are sent as text, for example the default of today's date in both fields.
            val list = RxBaseHttp.postJson("/api/sap-contract/list")
                .addHeader("login_type","APP")
                .add("NAME",khmcValue)
                .add("BSTKD",findViewById<EditText>(R.id.et_zzhth).text.toString())
                .add("VBELN",findViewById<EditText>(R.id.et_xthth).text.toString())
                .add("GUEBG",findViewById<TextView>(R.id.tv_kssj).text.toString())
                .add("GUEEN",findViewById<TextView>(R.id.tv_jssj).text.toString())
                .toParser(object : BaseResponseParser<List<Contract>>() {})
                .await()
            // The spinner is stopped before the list is updated, whether or not any contracts came
            // back.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            // A null or empty result puts the no-data layout in place, and any result with items
            // removes it before the list is replaced.
            if (list.isNullOrEmpty()){
                adapter.setEmptyView(R.layout.view_no_data)
            }else{
                adapter.removeEmptyView()
            }
            adapter.setList(list)
        },{
            // On failure the error message is shown and the pull-to-refresh spinner is stopped.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            ToastUtil.showShort(it.message)
        })
    }

}
